/*
 * Wraps one private SharedPreferences file named MTConfig in static typed getters and setters.
 * initPreferences must run first to set the shared sSpBasic handle. Until then most calls throw
 * NullPointerException inside their own try, so getters return their defaults and setters only
 * log. Each write uses commit, which blocks until the file is written; when commit reports false,
 * the failure is logged and the caller is not told.
 */
package com.norrevex.mantouandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class MTPreferences {
	/**
	 * Null until initPreferences succeeds, then reused by every call, since later init calls skip
	 * when it is non-null.
	 */
	private static SharedPreferences sSpBasic;
	private static final String TAG = MTPreferences.class.getSimpleName();

	/**
	 * @note 保存基本配置文件
     * @param context context
     */
	public static void initPreferences(Context context){
		// Only the first successful call opens the file; if getSharedPreferences throws, the
		// handle stays null and a later call retries.
		if(sSpBasic == null){
			try{
				sSpBasic = context.getSharedPreferences("MTConfig", Context.MODE_PRIVATE);		
			}catch(Exception e){
				MTLog.trace(TAG, "init preferences xml file exception:"+MTLog.getExceptionStackTrace(e));
			}		
		}
	}

	/**
	 * @note 获取string
     * @param key
     * @return
     */
	public static synchronized String getStringValue(String key){
		// Starts as the empty string, so a missing key and an uninitialized handle both yield ""
		// and look the same as a stored empty value.
		String res = "";
		try{
			res = sSpBasic.getString(key, "");
		}catch(Exception e){
			MTLog.printExceptionStackTrace(e);
		}
		return res;
	}

	/**
	 * @note 获取int
     * @param key
     * @return
     */
	public static synchronized int getIntValue(String key){
		int res = 0;
		try{
			res = sSpBasic.getInt(key, 0);
		}catch(Exception e){
			MTLog.printExceptionStackTrace(e);
		}
		return res;
	}

	/**
	 * @note 获取含标示int
     * @param key
     * @return
     */
	public static synchronized int getIntNegativeValue(String key){
		// Defaults to -1 rather than 0, letting callers tell an absent key from a stored 0; a
		// stored -1 reads the same as absent.
		int res = -1;
		try{
			res = sSpBasic.getInt(key, -1);
		}catch(Exception e){
			MTLog.printExceptionStackTrace(e);
		}
		return res;
	}

	/**
	 * @note 获取long
     * @param key
     * @return
     */
	public static synchronized long getLongValue(String key){
		long res = 0;
		try{
			res = sSpBasic.getLong(key, 0);
		}catch(Exception e){
			MTLog.printExceptionStackTrace(e);
		}
		return res;
	}

	/**
	 * @note 获取float
     * @param key
     * @return
     */
	public static synchronized float getFloatValue(String key){
		float res = 0.0f;
		try{
			res = sSpBasic.getFloat(key, 0.0f);
		}catch(Exception e){
			MTLog.printExceptionStackTrace(e);
		}
		return res;
	}

	/**
	 * @note 获取Boolean
     * @param key
     * @return
     */
	public static synchronized boolean getBooleanValue(String key){
		// Defaults to true, so an absent key reads as enabled; getBooleanFalse is the same read
		// with false as its default.
		boolean res = true;
		try{
			res = sSpBasic.getBoolean(key, true);
		}catch(Exception e){
			MTLog.printExceptionStackTrace(e);
		}
		return res;
	}

	/**
	 * @note 获取False
     * @param key
     * @return
     */
	public static synchronized boolean getBooleanFalse(String key){
		boolean res = false;
		try{
			res = sSpBasic.getBoolean(key, false);
		}catch(Exception e){
			MTLog.printExceptionStackTrace(e);
		}
		return res;
	}
	
	/**
	 * @note String
     * @param key  参数名称
     * @param value 参数值
     */
	public static synchronized void setStringValue(String key, String value){
		try{
			SharedPreferences.Editor editor = sSpBasic.edit();
			editor.putString(key, value);
			// commit writes synchronously and returns false on a failed write; the result is only
			// logged, so the caller cannot react to it.
			if(!editor.commit()){
				MTLog.error(TAG, "setStringValue fail, key="+key+";value="+value);
			}
		}catch(Exception e){
			MTLog.printExceptionStackTrace(e);
		}
	}
	
	/**
	 * @note float
     * @param key  参数名称
     * @param value 参数值
     */
	public static synchronized void setFloatValue(String key, float value){
		try{
			// Unlike the other setters, this checks the handle first, so a call before
			// initPreferences does nothing and logs nothing.
			if(null!=sSpBasic){
				SharedPreferences.Editor editor = sSpBasic.edit();
				editor.putFloat(key, value);
				if(!editor.commit()){
					MTLog.error(TAG, "setFloatValue fail, key="+key+";value="+value);
				}
			}
			
		}catch(Exception e){
			MTLog.printExceptionStackTrace(e);
		}
	}
	
	/**
	 * @note Boolean
     * @param key  参数名称
     * @param value 参数值
     */
	public static synchronized void setBooleanValue(String key, boolean value){
		try{
			SharedPreferences.Editor editor = sSpBasic.edit();
			editor.putBoolean(key, value);
			if(!editor.commit()){
				MTLog.error(TAG, "setBooleanValue fail, key="+key+";value="+value);
			}
		}catch(Exception e){
			MTLog.printExceptionStackTrace(e);
		}
	}
	
	/**
	 * @note int
     * @param key  参数名称
     * @param value 参数值
     */
	public static synchronized void setIntValue(String key, int value){
		try{
			SharedPreferences.Editor editor = sSpBasic.edit();
			editor.putInt(key, value);
			if(!editor.commit()){
				MTLog.error(TAG, "setIntValue fail, key="+key+";value="+value);
			}
		}catch(Exception e){
			MTLog.printExceptionStackTrace(e);
		}
	}
	
	/**
	 * @note long
     * @param key  参数名称
     * @param value 参数值
     */
	public static synchronized void setLongValue(String key, long value){
		try{
			SharedPreferences.Editor editor = sSpBasic.edit();
			editor.putLong(key, value);
			if(!editor.commit()){
				MTLog.error(TAG, "setLongValue fail, key="+key+";value="+value);
			}
		}catch(Exception e){
			MTLog.printExceptionStackTrace(e);
		}
	}
	
	/**
	 * @note  删除执行name 的配置
     * @param name
     */
	public static void delete(String name){
		try {
			SharedPreferences.Editor editor = sSpBasic.edit();
			editor.remove(name);
			if(!editor.commit()){
				MTLog.error(TAG, "delete fail, name="+name);
			}
		} catch (Exception e) {
			MTLog.printExceptionStackTrace(e);
		}
	}
	
	/**
	 * @note  是否包含指定key
     * @param key
     * @return
     */
	public static synchronized boolean isContainValue(String key){
		// There is no try here, so before initPreferences this throws to the caller instead of
		// returning a default.
		return sSpBasic.contains(key);
	}
	
	/**
	 * @note 清空所有的配置
	 */
	public static synchronized void clearAllConfig(){
		try{
			// clear marks every key in this file for removal, and the commit below applies it in a
			// single write.
			SharedPreferences.Editor editor = sSpBasic.edit().clear();
			if(!editor.commit()){
				MTLog.error(TAG, "clearAllConfig fail");
			}
		}catch(Exception e){
			MTLog.printExceptionStackTrace(e);
		}
	}
}

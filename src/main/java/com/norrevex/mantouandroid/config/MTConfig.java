/*
 * Stores login and profile state, update-check bookkeeping and first-open flags by passing fixed
 * string keys to MTPreferences through static getters and setters. Nothing is cached here; each
 * getter reads MTPreferences on every call. setUserName is the only method that does more than
 * read or write: it also tags Bugtags reports with the name and the user id stored at that moment.
 */
package com.norrevex.mantouandroid.config;

import com.bugtags.library.Bugtags;
import com.norrevex.mantouandroid.utils.MTPreferences;

/**
 * 程序配置的缓存信息
 */
public class MTConfig {

    /**
     * Login type codes, phone 0 and WeChat 1. setLoginWay stores any int without checking it
     * against these.
     */
    public static final int TYPE_PHONE_LOGIN = 0;
    public static final int TYPE_WEIXIN_LOGIN = 1;

    /**
     * Preference keys. setActivityFirst writes into the same store using the caller's string with
     * no prefix, so those strings must not equal any key defined here.
     */
    public static final String CODE_QUIT_LOGIN_STATE = "QUIT_LOGIN_STATE";
    public static final String TAG_LAST_UPDATE = "TAG_LAST_UPDATE";
    public static final String TAG_SKIP_VERSION = "TAG_SKIP_VERSION";

    public static final String TAG_LOGIN_WAY = "TAG_LOGIN_WAY";

    /**
     * 退出登录结果发生改变
     */
    public static void setQuitLoginState(boolean isChanged) {
        MTPreferences.setBooleanValue(CODE_QUIT_LOGIN_STATE, isChanged);
    }

    /**
     * 获取退出登录结果的改变状态
     */
    public static boolean getQuitLoginState() {
        return MTPreferences.getBooleanFalse(CODE_QUIT_LOGIN_STATE);
    }

    /**
     * 设置上次检查更新的时间
     */
    public static void setLastUpdateTime(long time) {
        // The time is stored as given, in whatever unit the caller uses, and getLastUpdateTime
        // returns it as is.
        MTPreferences.setLongValue(TAG_LAST_UPDATE, time);
    }

    /**
     * 获取上次检查服务器更新的时间
     */
    public static long getLastUpdateTime() {
        return MTPreferences.getLongValue(TAG_LAST_UPDATE);
    }

    /**
     * Stored as an int; getSkipVersion widens it to long on the way out.
     */
    public static void setSkipVersion(int versionCode) {
        MTPreferences.setIntValue(TAG_SKIP_VERSION, versionCode);
    }

    public static long getSkipVersion() {
        return MTPreferences.getIntValue(TAG_SKIP_VERSION);
    }

    public static final String TAG_USER_ID = "USER_ID";
    public static int getUserId() {
        return MTPreferences.getIntValue(TAG_USER_ID);
    }

    public static void setUserId(int userId) {
        MTPreferences.setIntValue(TAG_USER_ID, userId);
    }

    public static final String TAG_USER_NAME = "USER_NAME";
    public static String getUserName() {
        return MTPreferences.getStringValue(TAG_USER_NAME);
    }

    /**
     * Call setUserId first. The Bugtags label reads getUserId at this moment, so setting the id
     * afterwards leaves the old id attached.
     */
    public static void setUserName(String userName) {
        // 记录日志时， 动态为日志 注册属性
        Bugtags.setUserData(userName, "UserId:" + getUserId());
        MTPreferences.setStringValue(TAG_USER_NAME, userName);
    }

    public static final String TAG_COMPANY = "COMPANY";
    public static String getCompany() {
        return MTPreferences.getStringValue(TAG_COMPANY);
    }

    public static void setCompany(String company) {
        // A null company is stored as an empty string, so getCompany never returns null for a
        // value written here.
        MTPreferences.setStringValue(TAG_COMPANY, company == null ? "" : company);
    }

    public static final String TAG_JOB_TITLE = "JOB_TITLE";
    public static String getJobTitle() {
        return MTPreferences.getStringValue(TAG_JOB_TITLE);
    }

    public static void setJobTitle(String jobtitle) {
        // Same null-to-empty rule as setCompany.
        MTPreferences.setStringValue(TAG_JOB_TITLE, jobtitle == null ? "" : jobtitle);
    }

    public static final String TAG_HEAD_URL = "TAG_HEAD_URL";
    public static String getHeadUrl() {
        return MTPreferences.getStringValue(TAG_HEAD_URL);
    }

    public static void setHeadUrl(String headUrl) {
        // Unlike company and job title, this passes null through without replacing it.
        MTPreferences.setStringValue(TAG_HEAD_URL, headUrl);
    }

    /**
     * 记录登录方式
     */
    public static void setLoginWay(int wayValue) {
        MTPreferences.setIntValue(TAG_LOGIN_WAY, wayValue);
    }

    public static int getLoginWay() {
        return MTPreferences.getIntValue(TAG_LOGIN_WAY);
    }

    /**
     * 设置界面是否第一次打开
     */
    public static void setActivityFirst(String activity, boolean state) {
        // The activity string is used unchanged as the preference key, so each screen needs its
        // own distinct name.
        MTPreferences.setBooleanValue(activity, state);
    }

    public static boolean getActivityFirst(String activity) {
        return MTPreferences.getBooleanValue(activity);
    }
}

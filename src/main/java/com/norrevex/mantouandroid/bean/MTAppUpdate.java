/*
 * Holds the result of an app update check: version, update mode, status, message and download
 * link.
 */
package com.norrevex.mantouandroid.bean;

public class MTAppUpdate {
    public int newVersion;     //最新的版本号
    public int updateMode;     //(非)强制更新
    public int status;
    public String message;    //提示文字
    public String apkUrl;      //下载地址
}

package com.norrevex.mantouandroid.bean;

/**
 * 用户Json解析
 */
public class MTUserNet extends MTOldResult<MTUserInfo> {

}

/*
 * Plain string holder for a WeChat user's profile: location, sex, openid, unionid, nickname and
 * avatar URL.
 */
package com.norrevex.mantouandroid.bean;

/**
 * 微信返回的字段
 */
public class MTWeixinUser {
    public String country;
    public String source;
    public String city;
    public String sex;
    public String province;
    public String openid;
    public String nickname;
    public String unionid;
    public String headimgurl;
}

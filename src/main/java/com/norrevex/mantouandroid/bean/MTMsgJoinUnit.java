/*
 * One community message entry: the community's id, name and logo, plus a per-entry message count
 * in msgNum.
 */
package com.norrevex.mantouandroid.bean;

public class MTMsgJoinUnit {

    public int userId;
    public int communityId;
    public String communityName;
    public String communityLogo;
    public long createDate;
    public long id;
    public int status;
    public int msgNum;
}

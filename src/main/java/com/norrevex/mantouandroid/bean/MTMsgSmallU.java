/*
 * A single message record tied to a user, a community and an object given by type and id, with a
 * plain and a hypertext form.
 */
package com.norrevex.mantouandroid.bean;

public class MTMsgSmallU {
    public int userId;
    public int objectType;
    public int objectId;
    public String message;
    public long createDate;
    public long id;
    public int status;
    public int communityId;
    public String hyperMessage;
    public int cType;
}

/*
 * Holds one like or comment entry. The five-id constructor fills the request side; a parsed
 * response also supplies the avatar, nickname, reply and subject text.
 */
package com.norrevex.mantouandroid.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 点赞点评操作
 */
public class MTLike {

    /**
     * Used when sending a new like or comment. Only the five ids are set, and every other field
     * keeps its default of 0 or null.
     */
    public MTLike(int objectType, int objectId, int communityId, int userId, int parentUserId) {
        this.objectType = objectType;
        this.objectId = objectId;
        this.communityId = communityId;
        this.userId = userId;
        this.parentUserId = parentUserId;
    }

    /**
     * Empty constructor for filling fields one at a time, as JSON parsing does.
     */
    public MTLike() {

    }

    public int objectType;
    public int objectId;
    public int communityId;
    public int userId;
    public int parentUserId;
    public String avatar;
    public int id;
    public String nickname;
    /**
     * Can still be read from JSON, but fastjson leaves it out when writing this object.
     */
    @JSONField(serialize = false)
    public long createDate;
    public String reply;
    public String subject;
    public int subjectId;

}

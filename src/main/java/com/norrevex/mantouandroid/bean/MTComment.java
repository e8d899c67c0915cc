/*
 * Comment record extending MTJobTitle. Fields marked serialize = false are read from responses but
 * dropped when fastjson serializes the object, so an outgoing comment carries only id, the
 * community, subject, user and parent ids, the content, type and status. The argument constructor
 * is for new comments and sets status to 1; the no-arg one leaves status at 0.
 */
package com.norrevex.mantouandroid.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MTComment extends MTJobTitle implements Serializable {
    public int id;

    @JSONField(serialize = false)
    public String nickname;
    @JSONField(serialize = false)
    public String avatar;
    @JSONField(serialize = false)
    public String company;
    @JSONField(serialize = false)
    public boolean liked;
    @JSONField(serialize = false)
    public int likeCount;
    @JSONField(serialize = false)
    public int commentCount;
    @JSONField(serialize = false)
    public String parentUser;
    @JSONField(serialize = false)
    public long createDate;

    @JSONField(serialize = false)
    public long updateDate;

    @JSONField(serialize = false)
    public String relationLine;

    public int communityId;
    public int subjectId;
    public int userId;
    public String commentContent;
    public int commentType;
    public int parentId;
    public int parentUserId;
    public int status;

    /**
     * Defaults to true for every new instance and is never sent to the server.
     */
    @JSONField(serialize = false)
    public boolean isShowSpread = true;

    public MTComment() {
    }

    public MTComment(int communityId, int subjectId, int userId, String commentContent, int commentType, int parentId, int parentUserId) {
        this.communityId = communityId;
        this.subjectId = subjectId;
        this.userId = userId;
        this.commentContent = commentContent;
        this.commentType = commentType;
        this.parentId = parentId;
        this.parentUserId = parentUserId;
        // Status is always 1 here, whatever the caller passes.
        this.status = 1;
    }
}

/*
 * Describes one article, both as sent when creating or editing and as received with counts and
 * author details. Fields marked serialize=false are left out when fastjson writes the object, so
 * dates, counts, names, relationLine and liked only flow in from responses. Because the class is
 * Serializable, Java serialization also includes the fields inherited from MTJobTitle only if that
 * parent is itself Serializable.
 */
package com.norrevex.mantouandroid.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 文章
 */
public class MTSubject extends MTJobTitle implements Serializable {

    public int id;
    public int communityId;
    public String subject;
    public String coverImage;
    public int open;
    public String content;

    @JSONField(serialize = false)
    public long updateDate;
    @JSONField(serialize = false)
    public long createDate;
    public int userId;
    public String avatar;
    @JSONField(serialize = false)
    public String nickname;
    @JSONField(serialize = false)
    public int viewCount;
    @JSONField(serialize = false)
    public int likeCount;
    @JSONField(serialize = false)
    public int commentCount;
    public int recommend;
    @JSONField(serialize = false)
    public int childCount;
    public int status;

    public int quality;
    public int headline;
    public int recommendUser;
    @JSONField(serialize = false)
    public String recommendNickname;
    @JSONField(serialize = false)
    public String communityName;
    public int role;

    @JSONField(serialize = false)
    public String sintro;

    public String company;

    @JSONField(serialize = false)
    public String relationLine;

    @JSONField(serialize = false)
    public boolean liked;

    /**
     * Builds an article to submit. id stays 0 and status is always forced to 1, whatever the
     * caller passes; the response-only fields keep their defaults.
     */
    public MTSubject(int communityId, int userId, String subject, String coverImage, String content, int recommend, int open, int quality, int headline) {
        this.communityId = communityId;
        this.userId = userId;
        this.subject = subject;
        this.coverImage = coverImage;
        this.content = content;
        this.recommend = recommend;
        this.open = open;
        this.quality = quality;
        this.status = 1;
        this.headline = headline;
    }

    /**
     * Empty constructor for filling fields one by one, as JSON parsing does.
     */
    public MTSubject() {

    }
}

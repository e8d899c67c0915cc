/*
 * A single unread message, with the sender's nickname and avatar, the text and an unread flag.
 */
package com.norrevex.mantouandroid.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 未读消息
 */
public class MTMessage {
    public int id;
    public String nickname;
    /**
     * Parsed in from responses but skipped when fastjson serializes the object.
     */
    @JSONField(serialize = false)
    public long createDate;
    public String avatar;
    public String content;
    public boolean tagUnread;
}

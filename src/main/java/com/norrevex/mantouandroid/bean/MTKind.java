/*
 * Category or community record. Fields marked serialize = false, namely the dates and itemType,
 * are left out when fastjson serializes the object. The argument constructor always sets status to
 * 1 and leaves id, autoAudit, the dates and itemType at 0.
 */
package com.norrevex.mantouandroid.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MTKind implements Serializable {
    public int id;
    public String name;//分类名
    public String logo;//分类封面图
    public int parentId;//上一级id
    public String introduction;//分类简介
    public int strength;
    @JSONField(serialize = false)
    public long createDate;
    @JSONField(serialize = false)
    public long updateDate;
    @JSONField(serialize = false)
    public int itemType;
    public long userId;
    public int subjectTotal; //分类下主题总数
    public int todaySubjectTotal; //分类下今日更新总数
    public int memberTotal;//分类下总成员数量
    public int communityType;
    public int status;//状态
    public int autoAudit;//所属圈子是否自动加入
    public int handleUserId;//handle用户(管理员)

    public MTKind() {
    }

    /**
     * userId is taken as int and widened into the long field.
     */
    public MTKind(String name, String logo, int userId, int parentId, String introduction, int strength,
                  int todaySubjectTotal, int subjectTotal, int memberTotal, int communityType, int handleUserId) {
        this.name = name;
        this.logo = logo;
        this.userId = userId;
        this.parentId = parentId;
        this.introduction = introduction;
        this.strength = strength;
        this.todaySubjectTotal = todaySubjectTotal;
        this.subjectTotal = subjectTotal;
        this.memberTotal = memberTotal;
        this.communityType = communityType;
        this.status = 1;
        this.handleUserId = handleUserId;
    }
}

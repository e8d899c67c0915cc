/*
 * Custom field value belonging to a user within a community, with an upload state attached.
 * toString returns the fastjson JSON of the whole object, so logging or string concatenation
 * prints the JSON form instead of Object's default.
 */
package com.norrevex.mantouandroid.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class MTField implements Serializable {
    public int communityId;      //某个圈子Id
    public int customDataId;
    public int userId;           //用户Id
    public String customField;    //字段名称
    public String customFieldValue;
    public int id;               //id

    public MTUploadState uploadState;

    public MTField() {

    }

    /**
     * uploadState is not a parameter and stays null after this constructor.
     */
    public MTField(int communityId, int customDataId, int userId, String customField, String customFieldValue, int id) {
        this.communityId = communityId;
        this.customDataId = customDataId;
        this.userId = userId;
        this.customField = customField;
        this.customFieldValue = customFieldValue;
        this.id = id;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}

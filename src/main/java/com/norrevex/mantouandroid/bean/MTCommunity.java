/*
 * Links a group id to a community and a custom field name.
 */
package com.norrevex.mantouandroid.bean;

public class MTCommunity {

    public int id;
    public int status;
    public int communityId;         //某个圈子Id
    public String customField;      //自定义字段名称

    public MTCommunity() {
    }

    /**
     * The groupId argument is stored in id, and status is always set to 1.
     */
    public MTCommunity(int groupId, int communityId, String customField) {
        this.id = groupId;
        this.status = 1;
        this.communityId = communityId;
        this.customField = customField;
    }


}

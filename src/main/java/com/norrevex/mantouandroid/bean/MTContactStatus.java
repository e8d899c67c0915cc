/*
 * Pairs a community member with a status value, a cause text and an auditor id; both constructors
 * only assign fields.
 */
package com.norrevex.mantouandroid.bean;

public class MTContactStatus {
    public int communityId;
    public int userId;
    public int status;
    public String cause;
    public int auditor;

    public MTContactStatus(int communityId, int userId, int status, String cause, int auditor) {
        this.communityId = communityId;
        this.userId = userId;
        this.status = status;
        this.cause = cause;
        this.auditor = auditor;
    }

    public MTContactStatus() {
    }
}

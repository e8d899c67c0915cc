/*
 * Extends MTKind with a relationLine string; the full constructor passes every other value to
 * MTKind's constructor, which also sets status to 1.
 */
package com.norrevex.mantouandroid.bean;

public class MTChildKind extends MTKind {
    public String relationLine;

    public MTChildKind() {
        super();
    }

    /**
     * relationLine comes before handleUserId here, while MTKind's constructor takes handleUserId
     * last.
     */
    public MTChildKind(String name, String logo, int userId, int parentId, String introduction, int strength,
                       int todaySubjectTotal, int subjectTotal, int memberTotal, int communityType, String relationLine, int handleUserId) {
        super(name, logo, userId, parentId, introduction, strength, todaySubjectTotal, subjectTotal, memberTotal, communityType, handleUserId);
        this.relationLine = relationLine;
    }
}

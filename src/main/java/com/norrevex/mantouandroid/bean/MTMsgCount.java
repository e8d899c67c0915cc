/*
 * Response holding two totals for the current user: comments and likes.
 */
package com.norrevex.mantouandroid.bean;

public class MTMsgCount {
    public int status;
    public String message;
    public MTData data;

    public static class MTData {
        public int commentTotal;
        public int likeTotal;
    }
}

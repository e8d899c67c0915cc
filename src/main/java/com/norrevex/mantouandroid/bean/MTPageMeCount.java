/*
 * Response with two totals for the user's own page: articles and communities.
 */
package com.norrevex.mantouandroid.bean;

public class MTPageMeCount {
    public int status;
    public String message;
    public MTData data;

    public static class MTData {
        public int articleTotal;
        public int communityTotal;
    }
}

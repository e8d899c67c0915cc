/*
 * Response with one page of entries, each joining a comment to its subject, a reply and a level.
 */
package com.norrevex.mantouandroid.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 提到我的点评返回的结果Bean
 */
public class MTCommentsAtMe {
    public int status;
    public String message;
    public MTCommentsData data;

    public static class MTCommentsData {
        public List<MTCommentAtMe> content = new ArrayList<MTCommentAtMe>();
        public int totalPage;
        public int page;
        public int size;
    }

    public static class MTCommentAtMe {
        public MTComment comment;
        public int level;
        public MTSubject subject;
        public MTComment reply;
    }
}

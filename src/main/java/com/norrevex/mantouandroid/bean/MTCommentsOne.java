/*
 * Response with one page of comments together with the single parent comment they belong to.
 */
package com.norrevex.mantouandroid.bean;

import java.util.ArrayList;
import java.util.List;

public class MTCommentsOne {
    public int status;
    public String message;
    public MTCommentsData data;

    public static class MTCommentsData {
        public List<MTComment> content = new ArrayList<MTComment>();
        public MTComment parent;
        public int totalPage;
        public int page;
        public int size;
    }

}

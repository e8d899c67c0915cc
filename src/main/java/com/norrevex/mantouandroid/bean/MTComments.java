/*
 * Response whose data is a list of groups, each holding a parent comment, its child comments and
 * its own paging values.
 */
package com.norrevex.mantouandroid.bean;

import java.util.ArrayList;
import java.util.List;

public class MTComments {
    public int status;
    public String message;
    public List<MTCommentsData> data = new ArrayList<MTCommentsData>();

    public static class MTCommentsData{
        public List<MTComment> child = new ArrayList<MTComment>();
        public MTComment parent;
        public int totalPage;
        public int page;
        public int size;
    }

}

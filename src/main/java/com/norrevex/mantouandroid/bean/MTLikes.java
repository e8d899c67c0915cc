/*
 * Paged response whose Data carries the page number, page size, total pages and a list of MTLike
 * entries.
 */
package com.norrevex.mantouandroid.bean;

import java.util.ArrayList;
import java.util.List;

public class MTLikes {
    public int status;
    public String message;
    public Data data;

    public class Data {
        public int size;
        public int page;
        public int totalPage;
        /**
         * Starts as an empty list, so code that reads content before any items arrive gets an
         * empty list rather than null.
         */
        public List<MTLike> content = new ArrayList<>();
    }
}

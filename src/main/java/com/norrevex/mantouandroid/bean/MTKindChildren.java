/*
 * Response whose data holds one page of MTChildKind entries; content starts as an empty list.
 */
package com.norrevex.mantouandroid.bean;

import java.util.ArrayList;
import java.util.List;

public class MTKindChildren {
    public int status;
    public String message;
    public Data data;

    public class Data {
        public List<MTChildKind> content = new ArrayList<MTChildKind>();
        public int totalPage;
        public int page;
        public int size;
    }
}

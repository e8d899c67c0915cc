/*
 * Response whose data holds one page of MTContact entries; content starts as an empty list.
 */
package com.norrevex.mantouandroid.bean;

import java.util.ArrayList;
import java.util.List;

public class MTContacts {
    public int status;
    public String message;
    public Data data;

    public class Data {
        public List<MTContact> content = new ArrayList<MTContact>();
        public int totalPage;
        public int page;
        public int size;
    }
}

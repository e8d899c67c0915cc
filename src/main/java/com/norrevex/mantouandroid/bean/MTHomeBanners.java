/*
 * Response holding one page of banners; Data's constructor starts content as an empty list instead
 * of null.
 */
package com.norrevex.mantouandroid.bean;

import java.util.ArrayList;
import java.util.List;

public class MTHomeBanners {
    public int status;
    public String message;
    public Data data;

    public class Data{
        public List<MTHomeBanner> content;
        public int totalPage;
        public int page;
        public int size;

        public Data() {
            this.content = new ArrayList<MTHomeBanner>();
        }

    }
}

/*
 * Response whose data is one page of MTAdmin entries with page, size and total page count.
 */
package com.norrevex.mantouandroid.bean;

import java.util.ArrayList;

public class MTAdminNet extends MTBaseResult<MTAdminNet.MTData> {

    public static class MTData {
        public ArrayList<MTAdmin> content = new ArrayList<>();
        public int size;
        public int page;
        public int totalPage;
    }
}

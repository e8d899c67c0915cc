/*
 * Paged response of MTMsgSmallU records, typed through MTBaseResult with MTData as its payload.
 */
package com.norrevex.mantouandroid.bean;

import java.util.ArrayList;

public class MTMsgSmallUNet extends MTBaseResult<MTMsgSmallUNet.MTData> {

    public static class MTData {
        public int page;
        public int size;
        public int totalPage;
        /**
         * Empty by default, so a page with no records iterates zero times instead of failing.
         */
        public ArrayList<MTMsgSmallU> content = new ArrayList<>();
    }
}

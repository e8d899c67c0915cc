/*
 * Province list: each MTCity entry pairs a province name with its city names.
 */
package com.norrevex.mantouandroid.bean;

import java.util.ArrayList;

public class MTProvinces {

    public ArrayList<MTCity> data = new ArrayList<MTProvinces.MTCity>();

    public static class MTCity {
        public String name;
        public ArrayList<String> cities = new ArrayList<String>();

        /**
         * Not set by the constructor, so it starts false for each entry.
         */
        public boolean isSpread;
    }
}

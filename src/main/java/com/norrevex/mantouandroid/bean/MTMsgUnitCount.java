/*
 * Summary for a message unit: total count, the latest message and its date as text, and a show
 * flag.
 */
package com.norrevex.mantouandroid.bean;

public class MTMsgUnitCount {

    public int status;
    public String message;
    public MTData data;

    public static class MTData {
        public int total;
        public String recentDate;
        public String recentMsg;
        public boolean show;
    }
}

/*
 * Generic result envelope carrying a numeric code, the server time, an error text and a typed data
 * payload; MTUserNet fills T with MTUserInfo.
 */
package com.norrevex.mantouandroid.bean;

public class MTOldResult<T> {

    public int code;
    public long serverTime;
    public String error;
    public T data;
}

/*
 * Response envelope whose data is a single MTChildKind.
 */
package com.norrevex.mantouandroid.bean;

public class MTKindInfo {
    public int status;
    public String message;
    public MTChildKind data;
}

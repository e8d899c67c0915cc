/*
 * Pairs a numeric type with its display text.
 */
package com.norrevex.mantouandroid.bean;

public class MTTextType {
    public int type;
    public String text;
}

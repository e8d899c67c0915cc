/*
 * Generic response envelope with status, message and a data payload whose type the subclasses fix.
 */
package com.norrevex.mantouandroid.bean;

public class MTBaseResult<T> {
    public int status;
    public String message;
    public T data;
}

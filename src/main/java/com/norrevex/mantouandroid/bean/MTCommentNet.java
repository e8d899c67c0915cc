/*
 * Response envelope carrying a single MTComment as data.
 */
package com.norrevex.mantouandroid.bean;

public class MTCommentNet extends MTBaseResult<MTComment> {

}

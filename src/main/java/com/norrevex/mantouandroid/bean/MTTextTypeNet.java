/*
 * Result whose payload is a list of MTTextType pairs, typed through MTBaseResult.
 */
package com.norrevex.mantouandroid.bean;

import java.util.ArrayList;

public class MTTextTypeNet extends MTBaseResult<ArrayList<MTTextType>> {

}

/*
 * Groups a parent MTKind with its MTChildKind children; child starts empty.
 */
package com.norrevex.mantouandroid.bean;

import java.util.ArrayList;
import java.util.List;

public class MTKindsData {
    public MTKind parent;
    public List<MTChildKind> child = new ArrayList<MTChildKind>();
}

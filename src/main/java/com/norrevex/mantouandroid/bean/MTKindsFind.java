/*
 * Response shape for a list of MTKindsData items, with status and message beside it.
 */
package com.norrevex.mantouandroid.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页话题列表
 */
public class MTKindsFind {
    public int status;
    public String message;
    public List<MTKindsData> data=new ArrayList<>();

}

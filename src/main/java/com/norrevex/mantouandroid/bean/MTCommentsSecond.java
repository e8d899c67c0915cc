/*
 * Response with one page of second-level comments plus page, size and total page count.
 */
package com.norrevex.mantouandroid.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取二级评论的评论结果
 */
public class MTCommentsSecond {
    public int status;
    public String message;
    public MTContent data;

    public static class MTContent {
        public List<MTComment> content = new ArrayList<MTComment>();//二级评论列表
        public int totalPage;
        public int page;
        public int size;
    }
}

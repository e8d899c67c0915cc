/*
 * Home banner with image path, target path and type; createDate is read but skipped when fastjson
 * serializes.
 */
package com.norrevex.mantouandroid.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MTHomeBanner {
    public int id;
    public String banner;           //"/banner/123"
    public String bannerObject;     //“/subject/79”
    public int bannerType;          //点击banner以后跳转的类型
    public int actived;             //banner是否有效
    @JSONField(serialize = false)
    public long createDate;

    public int status;
}

/*
 * Holds a job title; getJobtitle returns it unchanged, except that a one-character title becomes
 * fixed text and null stays null.
 */
package com.norrevex.mantouandroid.bean;

import java.io.Serializable;

public class MTJobTitle implements Serializable {
    public String jobtitle;

    public void setJobtitle(String jobtitle) {
        this.jobtitle = jobtitle;
    }

    public String getJobtitle() {
        if (jobtitle != null) {
            if (jobtitle.length() == 1) {   //单字符的jobtitle统一显示为固定文案
                return "产品汪";
            }
        }
        return jobtitle;
    }
}

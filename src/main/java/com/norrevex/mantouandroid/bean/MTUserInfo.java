/*
 * Holds a user's profile as parsed from the server and rates how complete it is. getPercent checks
 * six text fields, and getJobtitle swaps a one-character job title for a fixed placeholder.
 */
package com.norrevex.mantouandroid.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class MTUserInfo implements Serializable {
    public int userId;
    public String username;
    public String nickname;
    public String avatar;
    public String city;
    public String workYears;
    public int ustatus;
    public int level;
    public int type;
    public String email;
    public String unionid;
    public int wxid;
    public int bindingid;
    public String mobile;
    public String company;
    public int isteacher;
    public String jobtitle;

    /**
     * Number of fields getPercent checks. It must stay equal to the number of isEmpty tests in
     * that method, or the percentage can exceed 100 or never reach it.
     */
    private final int mCount = 6;

    /**
     * Starts at 6 and subtracts one for each null or empty field, then computes num * 100 / 6 with
     * integer division. With four fields filled, that is 400 / 6 = 66. All six filled gives 100
     * and none gives 0. It reads the jobtitle field directly, so a one-character title counts as
     * filled.
     */
    public int getPercent() {
        int num = mCount;

        if (TextUtils.isEmpty(avatar)) {
            num--;
        }

        if (TextUtils.isEmpty(nickname)) {
            num--;
        }

        if (TextUtils.isEmpty(jobtitle)) {
            num--;
        }

        if (TextUtils.isEmpty(workYears)) {
            num--;
        }

        if (TextUtils.isEmpty(city)) {
            num--;
        }

        if (TextUtils.isEmpty(company)) {
            num--;
        }

        return num * 100 / mCount;
    }

    public void setJobtitle(String jobtitle) {
        this.jobtitle = jobtitle;
    }

    public String getJobtitle() {
        // Only a title exactly one character long is replaced. Null and longer titles are returned
        // unchanged.
        if (jobtitle != null && jobtitle.length() == 1) {
            return "产品汪";
        }
        return jobtitle;
    }
}

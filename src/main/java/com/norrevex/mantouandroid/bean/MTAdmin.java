/*
 * Serializable profile of an admin user, as listed in MTAdminNet's page content.
 */
package com.norrevex.mantouandroid.bean;

import java.io.Serializable;

public class MTAdmin implements Serializable {
    public String avatar;
    public int level;
    public int type;
    public String nickname;
    public int userId;
    public String username;
    public int role;
}

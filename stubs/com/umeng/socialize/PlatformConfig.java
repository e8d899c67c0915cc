// Stand-in for the Umeng share SDK (com.umeng.socialize.PlatformConfig): the WeChat app keys.
// The stand-in talks to no WeChat server, so they are not used.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }
}

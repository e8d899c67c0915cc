// Stand-in for com.google.gson.jpush.internal.a.h from the JPush SDK's obfuscated Gson copy
// (Gson's JsonTreeReader), only as far as b/b.java uses it.
package com.google.gson.jpush.internal.a;

public class h extends com.google.gson.jpush.b.a {
    /** promoteNameToValue: the stand-in has no JSON tree to read. */
    public void o() {
        throw unsupported();
    }
}

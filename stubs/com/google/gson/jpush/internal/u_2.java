// Stand-in for com.google.gson.jpush.internal.u_2 from the JPush SDK's obfuscated Gson copy
// (Gson's JsonReaderInternalAccess), only as far as b/b.java uses it.
package com.google.gson.jpush.internal;

import java.io.IOException;

public abstract class u_2 {
    /** promoteNameToValue */
    public abstract void a(com.google.gson.jpush.b.a reader) throws IOException;
}

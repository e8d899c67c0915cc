// Stand-in for com.google.gson.jpush.b.a from the JPush SDK's obfuscated Gson copy (Gson's
// JsonReader), only as far as b/b.java uses it. There is no JSON lexer behind it: every read
// throws UnsupportedOperationException.
package com.google.gson.jpush.b;

public class a {
    /** peeked: the token the reader has already looked at, 0 when none. */
    int i;

    /** doPeek */
    static int access$7000(a reader) {
        throw unsupported();
    }

    /** line number */
    static int access$7100(a reader) {
        throw unsupported();
    }

    /** peek */
    public Object f() {
        throw unsupported();
    }

    /** column number */
    public int u() {
        throw unsupported();
    }

    /** path */
    public String q() {
        throw unsupported();
    }

    protected static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("JPush's Gson reader is not available");
    }
}

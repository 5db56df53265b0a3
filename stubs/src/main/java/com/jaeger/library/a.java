// Stand-in for StatusBarUtil (com.jaeger.library, not served by Maven Central): `a` is the
// obfuscated class name some callers use; the methods are StatusBarUtil's.
package com.jaeger.library;

public final class a extends StatusBarUtil {
    private a() {
    }
}

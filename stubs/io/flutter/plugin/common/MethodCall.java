// Stand-in for the Flutter engine's MethodCall (the host is not served by any registry):
// a method name and its arguments, a Map as the Dart side sends them.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Null arguments throw here, whereas Flutter's MethodCall gives null.
        return (T) ((Map<String, Object>) arguments).get(key);
    }
}

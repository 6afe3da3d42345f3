/*
 * Plain stand-in for the Flutter method call (no registry here serves the Flutter embedding): a
 * method name and its arguments, a map when arguments are looked up by key.
 */
package io.flutter.plugin.common;

import java.util.Map;

public class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        return (T) ((Map<String, Object>) arguments).get(key);
    }
}

// Stand-in for the Flutter engine's BinaryMessenger (the host is not served by any registry):
// it keeps the handler set for each channel name, and the host sends calls to it.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Delivers a call, as the Dart side sends it, to the handler set for the channel. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        // A channel without a handler throws here, whereas Flutter replies empty.
        handlers.get(channel).onMethodCall(call, result);
    }
}

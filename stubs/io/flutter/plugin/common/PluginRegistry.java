// Stand-in for the Flutter engine's PluginRegistry (the host is not served by any registry):
// the host implements Registrar and hands it to a plug-in's registerWith.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

public interface PluginRegistry {
    /**
     * Flutter's Registrar declares many more methods.
     */
    interface Registrar {
        Activity activity();

        Context context();

        BinaryMessenger messenger();
    }
}

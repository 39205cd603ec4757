// Replacement for OpenCV's Android loader (OpenCV Manager is an Android service that can't be had):
// it loads the native library through the served package org.openpnp:opencv.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    /** Loads the native library; true on success, false when it can't. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Loads the same way and reports the outcome: 0 on success, 255 on failure. */
    public static boolean initAsync(String version, Context context, BaseLoaderCallback callback) {
        boolean loaded = initDebug();
        // Called synchronously, with version ignored, whereas OpenCV's initAsync reports later
        // from its Manager service.
        callback.onManagerConnected(loaded ? 0 : 255);
        return loaded;
    }
}

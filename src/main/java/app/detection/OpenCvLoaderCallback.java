/*
 * Receives the asynchronous OpenCV loader callbacks. onManagerConnected marks the plugin loaded
 * for whatever status arrives, success or not; install requests are only logged.
 */
package app.detection;

import android.content.Context;
import android.util.Log;

final class OpenCvLoaderCallback extends org.opencv.android.BaseLoaderCallback {

    OpenCvLoaderCallback(Context context) {
        super(context);
    }

    @Override
    public void onManagerConnected(int status) {
        EdgeDetectionPlugin.loaded = true;
        Log.i("OpenCVLoader", "onManagerConnected: " + status);
    }

    @Override
    public void onPackageInstall(int operation, org.opencv.android.InstallCallbackInterface callback) {
        Log.i("OpenCVLoader", "onPackageInstall: " + operation);
    }
}

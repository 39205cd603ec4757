package app.detection;

import android.content.Context;
import android.util.Log;

final class OpenCvLoaderCallback extends org.opencv.android.g {

    OpenCvLoaderCallback(Context context) {
        super(context);
    }

    @Override
    public void a(int status) {
        // Set for every status, including failures, so registerWith does not try to load again.
        EdgeDetectionPlugin.loaded = true;
        Log.i("OpenCVLoader", "onManagerConnected: " + status);
    }

    @Override
    public void a(int operation, org.opencv.android.h InstallCallbackInterface) {
        Log.i("OpenCVLoader", "onPackageInstall: " + operation);
    }
}

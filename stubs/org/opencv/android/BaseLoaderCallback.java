// Replacement for OpenCV's Android loader callback (OpenCV Manager is an Android service that
// can't be had): OpenCVLoader.initAsync reports to onManagerConnected.
package org.opencv.android;

import android.content.Context;

public abstract class BaseLoaderCallback {
    protected final Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    /**
     * Abstract here, whereas OpenCV's class implements both methods.
     */
    public abstract void onManagerConnected(int status);

    public abstract void onPackageInstall(int operation, InstallCallbackInterface callback);
}

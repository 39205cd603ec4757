/*
 * Connects a Flutter method channel named image_processor to EdgeDetector. registerWith stores the
 * registrar in a static field, installs the handler and starts OpenCV loading; onMethodCall then
 * dispatches by method name, building a fresh detector and Gson encoder for every call. Only
 * getEdgesFromFile runs on a separate thread; the other methods block the calling thread until the
 * detector finishes. Point arrays cross the channel as Gson JSON strings, and a method name
 * matching no branch gets no call on result.
 */
package app.detection;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.opencv.core.Point;

public class EdgeDetectionPlugin implements MethodChannel.MethodCallHandler {
    /**
     * EdgesFromFileTask reads this to reach the activity's UI thread, so registerWith must run
     * before any file task starts.
     */
    static PluginRegistry.Registrar registrar;
    /**
     * Set only by OpenCvLoaderCallback; when initDebug succeeds it stays false.
     */
    static boolean loaded = false;

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        EdgeDetectionPlugin.registrar = registrar;
        MethodChannel channel = new MethodChannel(registrar.messenger(), "image_processor");
        channel.setMethodCallHandler(new EdgeDetectionPlugin());
        if (!EdgeDetectionPlugin.loaded) {
            Log.e("OpenCVLoader", "loading: ");
            if (!org.opencv.android.OpenCVLoader.initDebug()) {
                Log.e("OpenCVLoader", "Unable to load: ");
                org.opencv.android.OpenCVLoader.initAsync("4.1.2", registrar.context(), new OpenCvLoaderCallback(registrar.context()));
            } else {
                Log.e("OpenCVLoader", "loaded: ");
            }
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Gson encoder = new Gson();
        EdgeDetector detector = new EdgeDetector();
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("getEdgesFromFile")) {
            // Run heavy processing detector in background
            new Thread(new EdgesFromFileTask(this, call, detector, encoder, result)).start();
        } else if (call.method.equals("getEdges")) {
            byte[] bytes = call.argument("bytes");
            // A missing width or height argument makes the int unboxing throw
            // NullPointerException, and a null array from detectEdges is sent as the JSON text
            // null.
            int width = call.argument("width");
            int height = call.argument("height");
            String serializedCorners = encoder.toJson(detector.detectEdges(bytes, width, height));
            result.success(serializedCorners);
        } else if (call.method.equals("processImage")) {
            String corners = call.argument("points");
            String filePath = call.argument("filePath");
            String destFile = call.argument("destFile");
            boolean edited = detector.cropAndSave(filePath, encoder.fromJson(corners, Point[].class), destFile);
            result.success(edited);
        } else if (call.method.equals("drawEdges")) {
            String filePath = call.argument("filePath");
            String destFile = call.argument("destFile");
            boolean edited = detector.saveEdges(filePath, destFile);
            result.success(edited);
        }
    }
}

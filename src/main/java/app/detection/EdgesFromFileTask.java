/*
 * Carries one getEdgesFromFile call onto a worker thread: run reads the fileName argument, detects
 * corners, encodes them as JSON, then posts the reply to the activity's UI thread through
 * PostResultRunnable, since Flutter expects channel results on the main thread. It needs
 * EdgeDetectionPlugin.registrar to be set first.
 */
package app.detection;

import com.google.gson.Gson;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.opencv.core.Point;

class EdgesFromFileTask implements Runnable {

    final EdgeDetectionPlugin plugin;
    final MethodCall call;
    final EdgeDetector detector;
    final Gson encoder;
    final MethodChannel.Result result;

    EdgesFromFileTask(EdgeDetectionPlugin plugin, MethodCall call, EdgeDetector detector, Gson encoder, MethodChannel.Result result) {
        this.plugin = plugin;
        this.call = call;
        this.detector = detector;
        this.encoder = encoder;
        this.result = result;
    }

    @Override
    public void run() {
        String imgPath = call.argument("fileName");
        Point[] points = detector.detectEdgesFromFile(imgPath);
        String encodedPoints = encoder.toJson(points);
        EdgeDetectionPlugin.registrar.activity().runOnUiThread(new PostResultRunnable(this, encodedPoints));
    }
}

/*
 * Plays the Flutter host for the tests. The constructor registers EdgeDetectionPlugin with this
 * object as its Registrar, which hands out a set-up Robolectric activity and the messenger the
 * plug-in's channel registers with. call packs its arguments into a map, sends the call through
 * that messenger and idles the main looper until the result arrives, recording in answeredOn the
 * thread it arrived on. nv21 turns a BGR picture into the camera-frame bytes that getEdges takes.
 */
package app.detection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;

/**
 * Does the Flutter host's part under Robolectric: registers the plug-in with a Registrar of the
 * stand-in, and sends method calls on channel image_processor as the Dart side would.
 */
class FlutterHost implements PluginRegistry.Registrar {
    final BinaryMessenger messenger = new BinaryMessenger();
    /**
     * One activity, created, started and resumed by Robolectric, serves as both activity and
     * context.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set by the result callback and cleared at the start of each call, so it also tells the wait
     * loop when to stop.
     */
    Thread answeredOn;

    FlutterHost() {
        EdgeDetectionPlugin.registerWith(this);
    }

    public Activity activity() {
        return activity;
    }

    public Context context() {
        return activity;
    }

    public BinaryMessenger messenger() {
        return messenger;
    }

    /** Sends a call with its arguments as key, value pairs; runs the main looper until it is answered. */
    Object call(String method, Object... keysAndValues) throws InterruptedException {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Keys sit at even positions, each followed by its value. An odd count throws
            // ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // A one-element array lets the lambda store the result, since the lambda can only capture
        // effectively final locals.
        Object[] answer = new Object[1];
        answeredOn = null;
        messenger.send("image_processor", new MethodCall(method, arguments), result -> {
            answer[0] = result;
            answeredOn = Thread.currentThread();
        });
        // Waits at most 3,000 rounds of 20 ms, one minute in all. Each idle runs what was posted
        // to the paused main looper, so an answer posted there gets delivered. Without an answer,
        // the call returns null.
        for (int waited = 0; answeredOn == null && waited < 60_000; waited += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }

    /** An NV21 camera frame of a picture: the Y plane from its grey values, chroma neutral. */
    static byte[] nv21(Mat picture) {
        Mat grey = new Mat();
        Imgproc.cvtColor(picture, grey, Imgproc.COLOR_BGR2GRAY);
        // NV21 holds width × height Y bytes followed by half as many interleaved V and U bytes:
        // 400 × 300 gives 120,000 + 60,000 = 180,000.
        byte[] frame = new byte[grey.rows() * grey.cols() * 3 / 2];
        // Fills the first rows × cols bytes, the Y plane, row by row.
        grey.get(0, 0, frame);
        // 128 is zero on the offset chroma scale, so the colour planes add no tint.
        Arrays.fill(frame, grey.rows() * grey.cols(), frame.length, (byte) 128);
        return frame;
    }
}

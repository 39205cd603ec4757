package app.detection;

import android.os.Build;
import android.util.Log;

import b.c.g.p;

import d.a.b.a.m;
import d.a.b.a.o;
import d.a.b.a.q;

import org.opencv.core.d_2;

public class EdgeDetectionPlugin implements o.MethodCallHandler {
    /**
     * Static so that worker tasks can reach the activity. registerWith sets it before any call is
     * handled.
     */
    static q.Registrar registrar;
    static boolean loaded = false;

    /**
     * Plugin registration.
     */
    public static void registerWith(q.Registrar registrar) {
        EdgeDetectionPlugin.registrar = registrar;
        o channel = new o(registrar.e(), "image_processor");
        channel.a(new EdgeDetectionPlugin());
        // loaded is set only by the async callback. If the library is already available, loaded
        // stays false and this check runs again on the next registration.
        if (!EdgeDetectionPlugin.loaded) {
            Log.e("OpenCVLoader", "loading: ");
            if (!org.opencv.android.j.a()) {
                Log.e("OpenCVLoader", "Unable to load: ");
                org.opencv.android.j.a("4.1.2", registrar.context(), new OpenCvLoaderCallback(registrar.context()));
            } else {
                Log.e("OpenCVLoader", "loaded: ");
            }
        }
    }

    @Override
    public void a(m call, o.Result result) {
        // A new encoder and detector are made for each call.
        p encoder = new p();
        EdgeDetector detector = new EdgeDetector();
        if (call.a.equals("getPlatformVersion")) {
            result.a("Android " + Build.VERSION.RELEASE);
        } else if (call.a.equals("getEdgesFromFile")) {
            // Run heavy processing detector in background
            new Thread(new EdgesFromFileTask(this, call, detector, encoder, result)).start();
        } else if (call.a.equals("getEdges")) {
            // Unlike getEdgesFromFile, this runs on the calling thread. If detection fails, the
            // encoder receives null.
            byte[] bytes = call.a("bytes");
            int width = call.a("width");
            int height = call.a("height");
            String serializedCorners = encoder.a(detector.detectEdges(bytes, width, height));
            result.a(serializedCorners);
        } else if (call.a.equals("processImage")) {
            String corners = call.a("points");
            String filePath = call.a("filePath");
            String destFile = call.a("destFile");
            // The points string is decoded into a point array that must hold four corners in the
            // order perspectiveWarp expects.
            boolean edited = detector.cropAndSave(filePath, encoder.a(corners, d_2[].class), destFile);
            result.a(edited);
        } else if (call.a.equals("drawEdges")) {
            String filePath = call.a("filePath");
            String destFile = call.a("destFile");
            boolean edited = detector.saveEdges(filePath, destFile);
            result.a(edited);
        }
    }
}

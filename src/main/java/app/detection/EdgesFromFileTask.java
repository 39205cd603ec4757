package app.detection;

import b.c.g.p;

import d.a.b.a.m;
import d.a.b.a.o;

import org.opencv.core.d_2;

class EdgesFromFileTask implements Runnable {

    final EdgeDetectionPlugin plugin;
    final m call;
    final EdgeDetector detector;
    final p encoder;
    final o.Result result;

    EdgesFromFileTask(EdgeDetectionPlugin plugin, m call, EdgeDetector detector, p encoder, o.Result result) {
        this.plugin = plugin;
        this.call = call;
        this.detector = detector;
        this.encoder = encoder;
        this.result = result;
    }

    @Override
    public void run() {
        // Runs on a worker thread. Detection and encoding happen here, and only the reply is
        // posted back to the UI thread.
        String imgPath = call.a("fileName");
        d_2[] points = detector.detectEdgesFromFile(imgPath);
        String encodedPoints = encoder.a(points);
        EdgeDetectionPlugin.registrar.c().runOnUiThread(new PostResultRunnable(this, encodedPoints));
    }
}

/*
 * Runs every channel method of the plug-in once, through FlutterHost, on the picture given by the
 * image property, and prints each answer. The corners from getEdgesFromFile feed processImage, and
 * the first of them is written to and read back from a PointMessage. getEdges gets the same
 * picture as an NV21 frame. The drawn and cropped pictures are written beside the input, named
 * after its path without the extension.
 */
package app.detection;

import app.shape.proto.PointMessage;

import com.google.gson.Gson;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: the Flutter host's part for one picture, -Dimage=PATH (see the README). Its name
 * keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class EdgeDetectionExample {
    @Test
    public void run() throws Exception {
        // Without -Dimage, photo.jpg in the working directory is used.
        String image = new File(System.getProperty("image", "photo.jpg")).getAbsolutePath();
        // Removes only a last extension: /x/photo.jpg gives /x/photo. A dot in a folder name, as
        // in /a.b/photo, is left alone because the match may hold no slash.
        String stem = image.replaceFirst("\\.[^./]*$", "");
        Gson gson = new Gson();
        FlutterHost host = new FlutterHost();
        System.out.println("getPlatformVersion: " + host.call("getPlatformVersion"));

        String corners = (String) host.call("getEdgesFromFile", "fileName", image);
        System.out.println("getEdgesFromFile: " + corners);

        String edgesFile = stem + "-edges.png";
        System.out.println("drawEdges: " + host.call("drawEdges", "filePath", image, "destFile", edgesFile) + " -> " + edgesFile);

        Point[] found = gson.fromJson(corners, Point[].class);
        // Gson reads the answer "null" as a null array, so a picture without a quad skips the
        // crop.
        if (found == null || found.length < 4) {
            System.out.println("processImage: skipped, no corners found");
        } else {
            // perspectiveWarp takes top-left, top-right, bottom-right, bottom-left.
            Point[] ordered = {found[0], found[3], found[2], found[1]};
            String cropFile = stem + "-cropped.png";
            Object edited = host.call("processImage", "points", gson.toJson(ordered), "filePath", image, "destFile", cropFile);
            System.out.println("processImage: " + edited + " -> " + cropFile);
        }

        Mat picture = Imgcodecs.imread(image);
        // imread gives an empty Mat for a file it cannot read rather than throwing.
        if (picture.empty()) {
            System.out.println("getEdges: skipped, the picture can't be read");
        } else {
            Object frameCorners = host.call("getEdges", "bytes", FlutterHost.nv21(picture), "width", picture.cols(), "height", picture.rows());
            System.out.println("getEdges: " + frameCorners);
        }

        if (found != null && found.length > 0) {
            // Serializes the first corner and parses the bytes back, printing how many bytes the
            // encoding took.
            byte[] bytes = PointMessage.newBuilder().setX(found[0].x).setY(found[0].y).build().toByteArray();
            PointMessage point = PointMessage.parser().parseFrom(bytes);
            System.out.println("PointMessage: " + bytes.length + " bytes, read back x=" + point.getX() + " y=" + point.getY());
        }
    }
}

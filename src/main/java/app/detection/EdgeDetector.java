package app.detection;

import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.a_2;
import org.opencv.core.d_2;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class EdgeDetector {
    private Mat yuvToEdgeMat(byte[] data, int w, int h) {
        // The source has h * 1.5 rows of width w. For 640x480 that is 720 rows. data must be large
        // enough to fill it.
        Mat mYuv = new Mat(new org.opencv.core.h(w, h * 1.5), a_2.a);
        mYuv.a(0, 0, data);

        Mat dst = new Mat(new org.opencv.core.h(w, h), a_2.c);
        Imgproc.a(mYuv, dst, 92, 3);
        // Frees the temporary source at once rather than waiting for the caller.
        mYuv.g();

        return dst;
    }

    public d_2[] detectEdges(byte[] data, int w, int h) {
        // Starts with empty mats, so the finally block can release both even if the conversion
        // throws before they are reassigned.
        Mat yuv = new Mat();
        Mat blurred = new Mat();
        try {
            yuv = yuvToEdgeMat(data, w, h);
            blurred = new Mat(Double.valueOf(yuv.i().a).intValue(), Double.valueOf(yuv.i().b).intValue(), a_2.d);
            int code = 2;
            Core.a(yuv, blurred, code);

            PolygonProcessor processor = new PolygonProcessor();
            return processor.detectCorners(blurred);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            yuv.g();
            blurred.g();
        }
        return null;
    }

    /**
     * Returns the EXIF orientation, or 0 when the file cannot be read.
     */
    private int readOrientation(String filePath) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public d_2[] detectEdgesFromFile(String imgPath) {
        Mat src = null;
        try {
            readOrientation(imgPath);
            src = Imgcodecs.a(imgPath);
            PolygonProcessor processor = new PolygonProcessor();
            return processor.detectCorners(src);
        } catch (Exception e) {
            Log.e("ImageProcessor", "getSimpleEdgesA: " + e.getMessage());
        } finally {
            if (src != null) src.g();
        }
        return new d_2[]{};
    }

    /**
     * Returns true in every case. Exceptions from reading, processing or writing are only printed.
     */
    public boolean saveEdges(String inputImagePath, String outputImagePath) {
        try {
            Mat src = Imgcodecs.a(inputImagePath);
            Mat dst = new PolygonProcessor().processFrame(src);
            Imgcodecs.a(outputImagePath, dst);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Exceptions are not caught here and reach the caller. corners must have at least four points.
     */
    public boolean cropAndSave(String filePath, d_2[] corners, String destFile) {
        Mat src = Imgcodecs.a(filePath);
        Mat dst = perspectiveWarp(src, corners);
        Mat blurred = new Mat(Double.valueOf(dst.i().a).intValue(), Double.valueOf(dst.i().b).intValue(), a_2.d);
        Imgcodecs.a(destFile, dst);
        blurred.g();
        dst.g();
        src.g();
        return true;
    }

    /**
     * corners must be ordered top-left, top-right, bottom-right, bottom-left. Each output side is
     * the longer of the two opposite edges. For example, a top edge of 300 and a bottom edge of
     * 320 give a width of 320.
     */
    private Mat perspectiveWarp(Mat src, d_2[] corners) {
        int upScale = 1;
        int resultHeight = Double.valueOf(src.i().b / upScale).intValue();
        int resultWidth = Double.valueOf(src.i().a / upScale).intValue();

        d_2 topLeft = corners[0];
        d_2 topRight = corners[1];
        d_2 bottomRight = corners[2];
        d_2 bottomLeft = corners[3];

        double widthA = Math.sqrt(Math.pow(bottomRight.a - bottomLeft.a, 2) + Math.pow(bottomRight.b - bottomLeft.b, 2));
        double widthB = Math.sqrt(Math.pow(topRight.a - topLeft.a, 2) + Math.pow(topRight.b - topLeft.b, 2));

        double dw = Math.max(widthA, widthB) * upScale;
        int maxWidth = Double.valueOf(dw).intValue();

        double heightA = Math.sqrt(Math.pow(topRight.a - bottomRight.a, 2) + Math.pow(topRight.b - bottomRight.b, 2));
        double heightB = Math.sqrt(Math.pow(topLeft.a - bottomLeft.a, 2) + Math.pow(topLeft.b - bottomLeft.b, 2));

        double dh = Math.max(heightA, heightB) * upScale;
        int maxHeight = Double.valueOf(dh).intValue();
        // The output size comes from dw and dh truncated to int, and doc's own size is passed as
        // the warp size.
        Mat doc = new Mat(maxHeight, maxWidth, a_2.d);

        Mat src_mat = new Mat(4, 1, a_2.v);
        Mat dst_mat = new Mat(4, 1, a_2.v);

        double[] srcCoords = new double[4 * 2];
        srcCoords[0] = topLeft.a * upScale;
        srcCoords[1] = topLeft.b * upScale;
        srcCoords[2] = topRight.a * upScale;
        srcCoords[3] = topRight.b * upScale;
        srcCoords[4] = bottomRight.a * upScale;
        srcCoords[5] = bottomRight.b * upScale;
        srcCoords[6] = bottomLeft.a * upScale;
        srcCoords[7] = bottomLeft.b * upScale;

        src_mat.a(0, 0, srcCoords);
        // Destination rectangle corners, listed in the same order as srcCoords so that each corner
        // maps to its match.
        dst_mat.a(0, 0, 0, 0, dw, 0, dw, dh, 0, dh);
        Mat M = Imgproc.a(src_mat, dst_mat);
        Imgproc.b(src, doc, M, doc.i());

        M.g();
        src_mat.g();
        dst_mat.g();
        return doc;
    }
}

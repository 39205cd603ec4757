/*
 * Runs polygon detection and perspective cropping on OpenCV images. Camera frames arrive as raw
 * bytes and are color-converted and rotated before corner detection, while files are read with
 * Imgcodecs and handed to the same PolygonProcessor. Each method releases the Mats it creates,
 * since their pixel memory lives outside the Java heap.
 */
package app.detection;

import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.CvType;
import org.opencv.core.Point;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class EdgeDetector {
    private Mat yuvToEdgeMat(byte[] data, int w, int h) {
        // The byte array fills one 8-bit plane of w columns and h * 1.5 rows, so a 640x480 frame
        // needs 640 * 720 = 460800 bytes.
        Mat mYuv = new Mat(new org.opencv.core.Size(w, h * 1.5), CvType.CV_8UC1);
        mYuv.put(0, 0, data);

        Mat dst = new Mat(new org.opencv.core.Size(w, h), CvType.CV_8UC3);
        Imgproc.cvtColor(mYuv, dst, 92, 3);
        mYuv.release();

        return dst;
    }

    /**
     * Returns null when any step throws, whereas detectEdgesFromFile returns an empty array; the
     * finally block releases both Mats on either path.
     */
    public Point[] detectEdges(byte[] data, int w, int h) {
        Mat yuv = new Mat();
        Mat rotated = new Mat();
        try {
            yuv = yuvToEdgeMat(data, w, h);
            rotated = new Mat(Double.valueOf(yuv.size().width).intValue(), Double.valueOf(yuv.size().height).intValue(), CvType.CV_8UC4);
            Core.rotate(yuv, rotated, 2);

            PolygonProcessor processor = new PolygonProcessor();
            return processor.detectCorners(rotated);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            yuv.release();
            rotated.release();
        }
        return null;
    }

    /**
     * Returns the EXIF orientation tag, ORIENTATION_UNDEFINED when the tag is absent, and 0 when
     * the file cannot be read.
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

    /**
     * imread gives an empty Mat for an unreadable file instead of throwing; any exception during
     * detection is logged and answered with an empty array, not null.
     */
    public Point[] detectEdgesFromFile(String imgPath) {
        Mat src = null;
        try {
            readOrientation(imgPath);
            src = Imgcodecs.imread(imgPath);
            PolygonProcessor processor = new PolygonProcessor();
            return processor.detectCorners(src);
        } catch (Exception e) {
            Log.e("ImageProcessor", "getSimpleEdgesA: " + e.getMessage());
        } finally {
            if (src != null) src.release();
        }
        return new Point[]{};
    }

    /**
     * Returns whether the picture was written. Exceptions from reading, processing or writing are
     * printed and answer false.
     */
    public boolean saveEdges(String inputImagePath, String outputImagePath) {
        Mat src = null;
        Mat dst = null;
        try {
            src = Imgcodecs.imread(inputImagePath);
            dst = new PolygonProcessor().processFrame(src);
            return Imgcodecs.imwrite(outputImagePath, dst);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (src != null) src.release();
            if (dst != null) dst.release();
        }
        return false;
    }

    /**
     * Has no try block, so a failure while reading, warping or writing propagates to the channel
     * handler; corners must hold at least four points.
     */
    public boolean cropAndSave(String filePath, Point[] corners, String destFile) {
        Mat src = Imgcodecs.imread(filePath);
        Mat dst = perspectiveWarp(src, corners);
        boolean written = Imgcodecs.imwrite(destFile, dst);
        dst.release();
        src.release();
        return written;
    }

    /**
     * corners must be ordered top-left, top-right, bottom-right, bottom-left. Output width is the
     * longer of the top and bottom edges and height the longer of the left and right edges,
     * truncated to int for the Mat. Example: (0,0), (100,0), (100,50), (0,60) give widths about
     * 100.5 and 100, heights 50 and 60, so a 100 by 60 image.
     */
    private Mat perspectiveWarp(Mat src, Point[] corners) {
        // Multiplies both the source coordinates and the output size; with 1 nothing is scaled.
        int upScale = 1;

        Point topLeft = corners[0];
        Point topRight = corners[1];
        Point bottomRight = corners[2];
        Point bottomLeft = corners[3];

        double widthA = Math.sqrt(Math.pow(bottomRight.x - bottomLeft.x, 2) + Math.pow(bottomRight.y - bottomLeft.y, 2));
        double widthB = Math.sqrt(Math.pow(topRight.x - topLeft.x, 2) + Math.pow(topRight.y - topLeft.y, 2));

        double dw = Math.max(widthA, widthB) * upScale;
        int maxWidth = Double.valueOf(dw).intValue();

        double heightA = Math.sqrt(Math.pow(topRight.x - bottomRight.x, 2) + Math.pow(topRight.y - bottomRight.y, 2));
        double heightB = Math.sqrt(Math.pow(topLeft.x - bottomLeft.x, 2) + Math.pow(topLeft.y - bottomLeft.y, 2));

        double dh = Math.max(heightA, heightB) * upScale;
        int maxHeight = Double.valueOf(dh).intValue();
        Mat doc = new Mat(maxHeight, maxWidth, CvType.CV_8UC4);

        Mat src_mat = new Mat(4, 1, CvType.CV_32FC2);
        Mat dst_mat = new Mat(4, 1, CvType.CV_32FC2);

        double[] srcCoords = new double[4 * 2];
        srcCoords[0] = topLeft.x * upScale;
        srcCoords[1] = topLeft.y * upScale;
        srcCoords[2] = topRight.x * upScale;
        srcCoords[3] = topRight.y * upScale;
        srcCoords[4] = bottomRight.x * upScale;
        srcCoords[5] = bottomRight.y * upScale;
        srcCoords[6] = bottomLeft.x * upScale;
        srcCoords[7] = bottomLeft.y * upScale;

        src_mat.put(0, 0, srcCoords);
        // Destination corners follow the same order as srcCoords and use the untruncated dw and
        // dh.
        dst_mat.put(0, 0, 0, 0, dw, 0, dw, dh, 0, dh);
        Mat M = Imgproc.getPerspectiveTransform(src_mat, dst_mat);
        Imgproc.warpPerspective(src, doc, M, doc.size());

        M.release();
        src_mat.release();
        dst_mat.release();
        return doc;
    }
}

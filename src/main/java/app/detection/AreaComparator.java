package app.detection;

import java.util.Comparator;

import org.opencv.core.MatOfPoint;
import org.opencv.imgproc.Imgproc;

/**
 * Comparador para MatOfPoints por area
 */
class AreaComparator implements Comparator<MatOfPoint> {

    final PolygonProcessor caller;

    AreaComparator(PolygonProcessor caller) {
        this.caller=caller;
    }

    @Override
    public int compare(MatOfPoint o1, MatOfPoint o2) {
        // Arguments are swapped so larger Imgproc.contourArea values sort first.
        return Double.valueOf(Imgproc.contourArea(o2)).compareTo(Imgproc.contourArea(o1));
    }
}

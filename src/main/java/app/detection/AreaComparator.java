package app.detection;

import java.util.Comparator;

import org.opencv.core.c_2;
import org.opencv.imgproc.Imgproc;

/**
 * Comparador para c_2s por area
 */
class AreaComparator implements Comparator<c_2> {

    final PolygonProcessor caller;

    AreaComparator(PolygonProcessor caller) {
        this.caller=caller;
    }

    @Override
    public int compare(c_2 o1, c_2 o2) {
        // Arguments are swapped so larger Imgproc.a values sort first.
        return Double.valueOf(Imgproc.a(o2)).compareTo(Imgproc.a(o1));
    }
}

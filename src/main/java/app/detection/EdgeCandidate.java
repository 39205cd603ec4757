package app.detection;

import org.opencv.core.Mat;
import org.opencv.core.d_2;

/**
 * Its center is the sort key used by CornerComparator.
 */
public class EdgeCandidate {
    org.opencv.core.d_2 center;
    double size;
    Corner cornerA;
    Corner cornerB;
    Mat image;
    double angle;

    EdgeCandidate() {}
    EdgeCandidate(d_2 center, Corner first, Corner second) {
        this.center = center;
        this.cornerA = first; this.cornerB = second;
    }
}

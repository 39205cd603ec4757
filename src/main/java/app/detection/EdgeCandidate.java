package app.detection;

import org.opencv.core.Mat;
import org.opencv.core.Point;

/**
 * Its center is the sort key used by CornerComparator.
 */
public class EdgeCandidate {
    Point center;
    double score;
    Corner cornerA;
    Corner cornerB;
    Mat image;
    double angle;

    EdgeCandidate() {}
    EdgeCandidate(Point center, Corner first, Corner second) {
        this.center = center;
        this.cornerA = first; this.cornerB = second;
    }
}

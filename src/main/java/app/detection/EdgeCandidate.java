/*
 * Plain holder for one candidate: a center point, the horizontal and vertical segments paired with
 * it, a score, an image and an angle.
 */
package app.detection;

import org.opencv.core.Mat;
import org.opencv.core.Point;

public class EdgeCandidate {
    Point center;
    double score;
    Corner horizontal;
    Corner vertical;
    Mat image;
    double angle;

    EdgeCandidate() {}
    EdgeCandidate(Point center, Corner horizontal, Corner vertical) {
        this.center = center;
        this.horizontal = horizontal; this.vertical = vertical;
    }
}

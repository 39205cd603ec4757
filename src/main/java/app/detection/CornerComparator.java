/*
 * Orders edge candidates by their center: modes 0 and 2 sort by x + y ascending, any other mode by
 * y − x. Example: centers (10,20) and (30,5) give 30 before 35, but under y − x, −25 before 10.
 */
package app.detection;

import java.util.Comparator;

public class CornerComparator implements Comparator<EdgeCandidate> {

    int mode = 0;
    CornerComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(EdgeCandidate t0, EdgeCandidate t1) {
        switch (mode) {
            case 0: case 2:
                return Double.valueOf(t0.center.y +
                        t0.center.x) // Classic formula, (x + y)
                        .compareTo((t1.center.y + t1.center.x));
            default:
                return Double.valueOf(t0.center.y - t0.center.x) // Inverse formula, (y - x)
                        .compareTo((t1.center.y - t1.center.x));
        }
    }
}

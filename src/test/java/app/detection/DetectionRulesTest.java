/*
 * Checks the geometry rules below the corner search on small hand-made lines and points: where
 * Corner.intersect keeps a crossing, when two lines count as near, which quads Quadrilateral
 * accepts, how ScoreComparator and CornerComparator order EdgeCandidates, and that
 * OpenCvLoaderCallback marks OpenCV as loaded. The helpers line, candidate and quad build the
 * objects the tests need, and quad fills its four slots in the order the slot comment gives. The
 * last test changes the static EdgeDetectionPlugin.loaded and then puts it back, because all tests
 * in the same run share it.
 */
package app.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the corner search rests on. */
@RunWith(RobolectricTestRunner.class)
public class DetectionRulesTest {
    /**
     * What intersect answers when it keeps no crossing, as the assertions below expect.
     */
    static final Point NO_POINT = new Point(Double.MAX_VALUE, Double.MAX_VALUE);
    /**
     * A 100 by 100 picture, so a crossing at x = 130 falls outside it.
     */
    static final Size BOUNDS = new Size(100, 100);

    // A line as PolygonProcessor makes it, with its Hough angle in degrees and a rho of 0.
    static Corner line(double x1, double y1, double x2, double y2, double houghAngle) {
        return new Corner(new Point(x1, y1), new Point(x2, y2), houghAngle, 0, 0);
    }

    @Test
    public void intersectKeepsOnlyCrossingsOfNearlyPerpendicularLinesInsideTheBounds() {
        Corner horizontal = line(-500, 40, 500, 40, 90);
        // A horizontal line at y = 40 and a vertical one at x = 30, with Hough angles 90 and 0,
        // cross at (30, 40), which is inside the bounds.
        assertEquals(new Point(30, 40), horizontal.intersect(line(30, -500, 30, 500, 0), BOUNDS));
        // Two parallel lines, both at Hough angle 90, give no crossing.
        assertEquals(NO_POINT, horizontal.intersect(line(-500, 60, 500, 60, 90), BOUNDS));
        assertEquals(NO_POINT, horizontal.intersect(line(130, -500, 130, 500, 0), BOUNDS));
        // A crossing exactly on x = 0 is refused too, so the left border counts as outside.
        assertEquals(NO_POINT, horizontal.intersect(line(0, -500, 0, 500, 0), BOUNDS));
        // Hough angles 90 and 50 are 40 apart: |90 - 40| = 50 is not below 50.
        assertEquals(NO_POINT, horizontal.intersect(line(30, -500, 30, 500, 50), BOUNDS));
    }

    @Test
    public void linesAreNearBelowEightOnBothAngleAndRho() {
        Corner line = new Corner(new Point(1, 1), new Point(2, 2), 10, 100, 0);
        // Angle and rho each differ by 7.9, which is under 8. The last argument differs, 0 against
        // 1, and does not stop the match.
        assertTrue(line.isNear(new Corner(new Point(1, 1), new Point(2, 2), 17.9, 107.9, 1)));
        // An angle difference of exactly 8 is not near, even with equal rho.
        assertFalse(line.isNear(new Corner(new Point(1, 1), new Point(2, 2), 18, 100, 1)));
        // Likewise a rho difference of exactly 8 is not near.
        assertFalse(line.isNear(new Corner(new Point(1, 1), new Point(2, 2), 10, 92, 1)));
    }

    static EdgeCandidate candidate(double x, double y) {
        // Every candidate gets the same pair of short lines, and only its point varies. The angles
        // are set after construction.
        EdgeCandidate candidate = new EdgeCandidate(new Point(x, y), line(1, 1, 2, 1, 90), line(1, 1, 1, 2, 0));
        candidate.horizontal.angle = 0;
        candidate.vertical.angle = 90;
        return candidate;
    }

    // Slots: 0 top-left, 1 bottom-left, 2 bottom-right, 3 top-right.
    static Quadrilateral quad(double... xy) {
        Quadrilateral quad = new Quadrilateral();
        for (int i = 0; i < 4; i++) {
            // Point i is read from xy[2i] and xy[2i + 1], so the varargs must hold eight numbers.
            quad.setCorner(candidate(xy[2 * i], xy[2 * i + 1]), i);
        }
        return quad;
    }

    @Test
    public void quadsNeedTenUnitsBetweenSidesAndBalancedProportions() {
        Quadrilateral rectangle = quad(0, 0, 0, 100, 100, 100, 100, 0);
        assertTrue(rectangle.isSizeValid());
        assertTrue(rectangle.hasValidProportions());
        // Top-right at (9, 0) lies 9 from top-left, which is under ten.
        assertFalse(quad(0, 0, 0, 100, 100, 100, 9, 0).isSizeValid());
        // Bottom-left at (0, 9) lies 9 below top-left.
        assertFalse(quad(0, 0, 0, 9, 100, 100, 100, 0).isSizeValid());
        // Opposite sides of 40 and 120 differ by more than twice.
        assertFalse(quad(40, 0, 0, 100, 120, 100, 80, 0).hasValidProportions());
        // Diagonals 0-2 and 1-3 of 100 and about 141 differ by more than 1.4 times.
        assertFalse(quad(0, 0, 0, 100, 60, 80, 100, 0).hasValidProportions());
    }

    @Test
    public void comparatorsOrderCandidates() {
        List<EdgeCandidate> byAngle = new ArrayList<>();
        for (double angle : new double[]{100, 80, 120, 90}) {
            EdgeCandidate candidate = new EdgeCandidate();
            candidate.angle = angle;
            byAngle.add(candidate);
        }
        byAngle.sort(new ScoreComparator(null));
        // ArrayList.sort is stable. So 80 coming before 100, which was added first, shows that the
        // comparator itself ranks 80 above 100.
        assertEquals(Arrays.asList(90.0, 80.0, 100.0, 120.0), Arrays.asList(byAngle.get(0).angle, byAngle.get(1).angle, byAngle.get(2).angle, byAngle.get(3).angle));
        // A candidate compared with itself gives 0, as a consistent sort needs.
        assertEquals(0, new ScoreComparator(null).compare(byAngle.get(3), byAngle.get(3)));

        EdgeCandidate topLeft = candidate(10, 10), topRight = candidate(90, 10), bottomLeft = candidate(10, 90);
        List<EdgeCandidate> corners = new ArrayList<>(Arrays.asList(bottomLeft, topRight, topLeft));
        // Of (10, 90), (90, 10) and (10, 10), slot 0 puts the top-left point (10, 10) first.
        corners.sort(new CornerComparator(0));
        assertEquals(topLeft, corners.get(0));
        corners.sort(new CornerComparator(1));
        // Slot 1 orders the same three points differently, with (90, 10) first, so the order
        // depends on the slot argument.
        assertEquals(Arrays.asList(topRight, topLeft, bottomLeft), corners);
    }

    @Test
    public void loaderCallbackMarksOpenCvLoadedWhateverTheStatus() {
        try {
            // 255 is the status OpenCVLoader.initAsync reports when loading fails, yet loaded is
            // still set.
            new OpenCvLoaderCallback(RuntimeEnvironment.getApplication()).onManagerConnected(255);
            assertTrue(EdgeDetectionPlugin.loaded);
        } finally {
            // Restored even when the assertion fails, so later tests in the same JVM start with
            // OpenCV unmarked.
            EdgeDetectionPlugin.loaded = false;
        }
    }
}

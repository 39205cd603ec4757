/*
 * Collects four EdgeCandidate corners and judges whether they form a plausible quadrilateral.
 * setCorner must fill slots 0 to 3 before any check: isSizeValid and scaledCorners read the corner
 * fields, while hasValidProportions and computeScore read the corners list. The points list
 * mirrors each candidate's center. computeScore adds the candidate scores and an angle-based bonus
 * or penalty per corner, and stores the total in score.
 */
package app.detection;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Point;

/**
 * Holds four corner candidates at slots 0 to 3. isSizeValid expects 0 and 1 on the low-x side, 3
 * and 2 on the high-x side, and 0 and 3 on the low-y side.
 */
public class Quadrilateral {

    EdgeCandidate corner0;
    EdgeCandidate corner1;
    EdgeCandidate corner2;
    EdgeCandidate corner3;
    double score;
    int count = 0;
    List<Point> points;
    List<EdgeCandidate> corners;

    /**
     * Both lists are filled with four nulls so setCorner can use set at indices 0 to 3, which
     * would throw IndexOutOfBoundsException on an empty list.
     */
    Quadrilateral() {
        points = new ArrayList<Point>();
        corners = new ArrayList<EdgeCandidate>();
        points.add(null);
        points.add(null);
        points.add(null);
        points.add(null);
        corners.add(null);
        corners.add(null);
        corners.add(null);
        corners.add(null);

    }

    /**
     * A null point gives length 0, so a ratio check against a positive length then fails.
     */
    private double distance(Point p1, Point p2) {
        if (p1 == null || p2 == null) {
            return 0;
        }
        return Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y));
    }

    /**
     * Each span must be at least 10 units; for example, corner0 at x=100 and corner3 at x=105 give
     * 5 and reject. Any unset corner field throws NullPointerException here.
     */
    public boolean isSizeValid() {
        if (corner3.center.x - corner0.center.x < 10) {
            return false;
        }
        if (corner1.center.y - corner0.center.y < 10) {
            return false;
        }
        if (corner2.center.x - corner1.center.x < 10) {
            return false;
        }
        if (corner2.center.y - corner3.center.y < 10) {
            return false;
        }
        return true;
    }

    /**
     * All four corners must be set. Folding maps a horizontal line's angle of 350 to 10, and a
     * vertical line's 260 or 80 to 10, before comparing.
     */
    public boolean hasValidProportions() {
        List<Double> angles1 = new ArrayList<Double>();
        List<Double> angles2 = new ArrayList<Double>();
        if (corners.get(0).horizontal.angle > 315.0) {
            angles1.add(360 - corners.get(0).horizontal.angle);
        } else {
            angles1.add(corners.get(0).horizontal.angle);
        }
        if (corners.get(1).horizontal.angle > 315.0) {
            angles1.add(360 - corners.get(1).horizontal.angle);
        } else {
            angles1.add(corners.get(1).horizontal.angle);
        }

        // Vertical angles above 225 are measured from 270 and the others from 90, so both 260 and
        // 80 give 10.
        if (corners.get(0).vertical.angle > 225.0) {
            angles2.add(270 - corners.get(0).vertical.angle);
        } else {
            angles2.add(90 - corners.get(0).vertical.angle);
        }
        if (corners.get(2).vertical.angle > 225.0) {
            angles2.add(270 - corners.get(2).vertical.angle);
        } else {
            angles2.add(90 - corners.get(2).vertical.angle);
        }
        // The absolute folded angles are compared; for example, horizontal angles 350 and 20 fold
        // to 10 and 20, a difference of 10, which is within the limit of 25.
        double diff1 = Math.abs(angles1.get(0)) - Math.abs(angles1.get(1));
        double diff2 = Math.abs(angles2.get(0)) - Math.abs(angles2.get(1));
        if (Math.abs(diff1) > 25.0) {
            return false;
        }
        if (Math.abs(diff2) > 25.0) {
            return false;
        }
        final double MAX_PROPORTION = 1.4;
        // Diagonals 0–2 and 1–3 may differ by at most a factor of 1.4; for example, 100 against
        // 150 fails because 150 > 140.
        double m1 = distance(corners.get(0).center, corners.get(2).center);
        double m2 = distance(corners.get(1).center, corners.get(3).center);
        if (m1 > m2 * MAX_PROPORTION) {
            return false;
        }
        if (m2 > m1 * MAX_PROPORTION) {
            return false;
        }
        // Opposite edges 0–3 and 1–2 may differ by up to a factor of 2.
        double m3 = distance(corners.get(0).center, corners.get(3).center);
        double m4 = distance(corners.get(1).center, corners.get(2).center);
        if (m3 > m4 * 2.0) {
            return false;
        }
        if (m4 > m3 * 2.0) {
            return false;
        }
        // Edges 3–2 and 1–0 are held to the same factor of 2.
        double m5 = distance(corners.get(3).center, corners.get(2).center);
        double m6 = distance(corners.get(1).center, corners.get(0).center);
        if (m6 > m5 * 2.0) {
            return false;
        }
        if (m5 > m6 * 2.0) {
            return false;
        }
        return true;
    }

    /**
     * points and corners are updated before the switch. An index outside 0 to 3 makes List.set
     * throw.
     */
    public void setCorner(EdgeCandidate candidate, int index) {
        points.set(index, candidate.center);
        corners.set(index, candidate);
        switch (index) {
            case 0:
                corner0 = candidate;
                break;
            case 1:
                corner1 = candidate;
                break;
            case 2:
                corner2 = candidate;
                break;
            case 3:
                corner3 = candidate;
                break;
        }

    }

    public Point[] scaledCorners(double scale) {
        Point[] result = new Point[4];
        result[0] = scalePoint(corner0.center, scale);
        result[1] = scalePoint(corner1.center, scale);
        result[2] = scalePoint(corner2.center, scale);
        result[3] = scalePoint(corner3.center, scale);
        return result;
    }

    private static Point scalePoint(Point srcPoint, double scale) {
        // intValue truncates toward zero; for example, y=3.3 with scale 2.0 gives 6.
        int x1 = Double.valueOf(srcPoint.x * scale).intValue();
        int y1 = Double.valueOf(srcPoint.y * scale).intValue();
        return new Point(x1, y1);
    }

    public double computeScore() {
        final double ANGLE_MAX = 95.0;
        final double FOUND_SCORE = 1.0;
        double score = 0;
        for (EdgeCandidate candidate : corners) {
            score += candidate.score;
            // An angle above 180 is shifted negative, so 350 becomes -10. A horizontal angle of
            // 350 and a vertical angle of 80 then give a delta of 90.
            double a1 = (360 - candidate.horizontal.angle > candidate.horizontal.angle) ? candidate.horizontal.angle : candidate.horizontal.angle - 360;
            double a2 = (360 - candidate.vertical.angle > candidate.vertical.angle) ? candidate.vertical.angle : candidate.vertical.angle - 360;
            double delta = Math.abs(a1 - a2);
            if (delta < ANGLE_MAX) {
                score += FOUND_SCORE;
            } else {
                // For example, a delta of 135 subtracts (45 × 2) / 90 = 1.0.
                double penalty = ((delta - 90.0) * 2.0) / 90.0;
                score -= penalty;
            }

        }
        // The local score shadows the field, so the total is stored back here as well as returned.
        this.score = score;
        return score;
    }
}

/*
 * Holds a line segment with its Hough angle and rho, and computes geometry between two segments:
 * closeness in Hough space, the crossing point and the direction difference in degrees. intersect
 * reports every rejected crossing as (Double.MAX_VALUE, Double.MAX_VALUE), which callers must test
 * for.
 */
package app.detection;

import org.opencv.core.Point;
import org.opencv.core.Size;

public class Corner {
    public int index;
    public Point start;
    public Point end;
    public Point midpoint;
    public double angle = 0;
    public double houghAngle = 0;
    public double rho = 0;

    Corner(Point start, Point end, double houghAngle, double rho, int index) {
        this(start, end, index);
        this.houghAngle = houghAngle;
        this.rho = rho;
    }

    /**
     * angle and midpoint are set only when start.x, start.y and end.y are all non-zero; otherwise
     * angle stays 0 and midpoint stays null. The reference line (0,0)-(10,0) points at 180
     * degrees, so a segment (5,1)-(5,11) gets |180 − (−90)| = 270.
     */
    Corner(Point start, Point end, int index) {
        this.start = start;
        this.end = end;
        this.index = index;
        if (start.x != 0 && start.y != 0 && end.y != 0) {
            angle = this.angleTo(new Corner(new Point(0, 0), new Point(10, 0), 0));
            midpoint = midpoint();
        }
    }

    public Point midpoint() {
        return new Point((this.start.x + this.end.x) / 2, (this.start.y + this.end.y) / 2);
    }

    public boolean isNear(Corner other) {
        // Strictly less than 8 in both Hough angle and rho. A difference of 8 in either one is not
        // near.
        return Math.abs(this.houghAngle - other.houghAngle) < 8 && Math.abs(this.rho - other.rho) < 8;
    }

    /**
     * Writes each line as a*x + b*y = c and solves the pair by Cramer's rule. Example:
     * (0,0)-(10,0) with (5,-5)-(5,5) gives delta 100 and the point (5,0), which the strict bounds
     * test then rejects because y is not above 0.
     */
    public Point intersect(Corner otherLine, Size bounds) {
        double a1 = this.end.y - this.start.y;
        double b1 = this.start.x - this.end.x;
        double c1 = (a1 * this.start.x + b1 * this.start.y);
        double a2 = otherLine.end.y - otherLine.start.y;
        double b2 = otherLine.start.x - otherLine.end.x;
        double c2 = (a2 * otherLine.start.x + b2 * otherLine.start.y);
        double delta = a1 * b2 - a2 * b1;
        if (delta == 0) { // Given lines are parallel and do not intersect
            return new Point(Double.MAX_VALUE, Double.MAX_VALUE);
        }
        double x = (b2 * c1 - b1 * c2) / delta;
        double y = (a1 * c2 - a2 * c1) / delta;
        angleAt(this.start, new Point(x, y), otherLine.start);
        double offset = 0.0;
        if (x > offset && y > offset && x < bounds.width - offset && y < bounds.height - offset) {
            // Uses the Hough angles. For example, Hough angles 10 and 70 give |90 - 60| = 30, which
            // is accepted.
            double angleA = Math.abs(90-Math.abs(this.houghAngle - otherLine.houghAngle));
            if (angleA < 50) {
                return new Point(x, y);
            }
        }
        return new Point(Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public double angleAt(Point a1, Point a2, Point a3) {
        return (Math.atan2(a2.y - a1.y, a2.x - a1.x) - Math.atan2(a3.y - a2.y, a3.x - a2.x)) * 180 / Math.PI;
    }

    /**
     * atan2 of each end-to-start direction lies between −180 and 180 degrees, so the absolute
     * difference lies between 0 and 360.
     */
    public double angleTo(Corner a) {
        double angle = Math.atan2(a.start.y - a.end.y, a.start.x - a.end.x) - Math.atan2(this.start.y - this.end.y, this.start.x - this.end.x);
        return Math.abs(angle * 180 / Math.PI);
    }
}

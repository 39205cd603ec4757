package app.detection;

import org.opencv.core.d_2;
import org.opencv.core.h;

public class Corner {
    public int index;
    public org.opencv.core.d_2 start;
    public org.opencv.core.d_2 end;
    public org.opencv.core.d_2 midpoint;
    public double angle = 0;
    public double x = 0;
    public double y = 0;

    Corner(d_2 start, d_2 end, double x, double y, int index) {
        this(start, end, index);
        this.x = x;
        this.y = y;
    }

    Corner(d_2 start, d_2 end, int index) {
        this.start = start;
        this.end = end;
        this.index = index;
        // angle and midpoint are set only when start x, start y and end y are all nonzero.
        // Otherwise angle stays 0 and midpoint stays null.
        if (start.a != 0 && start.b != 0 && end.b != 0) {
            // Measured against the horizontal segment (0,0)-(10,0). That segment's start x is 0,
            // so building it does not recurse.
            angle = this.angleTo(new Corner(new org.opencv.core.d_2(0, 0), new org.opencv.core.d_2(10, 0), 0));
            midpoint = midpoint();
        }
    }

    public d_2 midpoint() {
        return new d_2((this.start.a + this.end.a) / 2, (this.start.b + this.end.b) / 2);
    }

    public boolean isNear(Corner outline) {
        // Strictly less than 8 on both axes. A difference of 8 in either one is not near.
        return Math.abs(this.x - outline.x) < 8 && Math.abs(this.y - outline.y) < 8;
    }

    public org.opencv.core.d_2 intersect(Corner otherLine, h bounds) {
        double a1 = this.end.b - this.start.b;
        double b1 = this.start.a - this.end.a;
        double c1 = (a1 * this.start.a + b1 * this.start.b);
        double a2 = otherLine.end.b - otherLine.start.b;
        double b2 = otherLine.start.a - otherLine.end.a;
        double c2 = (a2 * otherLine.start.a + b2 * otherLine.start.b);
        double delta = a1 * b2 - a2 * b1;
        // The MAX_VALUE point is also returned for rejected intersections, so callers test for
        // this single sentinel.
        if (delta == 0) { // Given lines are parallel and do not intersect
            return new org.opencv.core.d_2(Double.MAX_VALUE, Double.MAX_VALUE);
        }
        double x = (b2 * c1 - b1 * c2) / delta;
        double y = (a1 * c2 - a2 * c1) / delta;
        angleAt(this.start, new org.opencv.core.d_2(x, y), otherLine.start);
        double offset = 0.0;
        // The point must lie strictly inside bounds. With offset 0, a point on the edge is
        // rejected.
        if (x > offset && y > offset && x < bounds.a - offset && y < bounds.b - offset) {
            // Uses the x fields. For example, x values 10 and 70 give |90 - 60| = 30, which is
            // accepted.
            double angleA = Math.abs(90-Math.abs(this.x - otherLine.x));
            if (angleA < 50) {
                return new org.opencv.core.d_2(x, y);
            }
        }
        return new org.opencv.core.d_2(Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public double angleAt(d_2 a1, d_2 a2, d_2 a3) {
        return (Math.atan2(a2.b - a1.b, a2.a - a1.a) - Math.atan2(a3.b - a2.b, a3.a - a2.a)) * 180 / Math.PI;
    }

    public double angleTo(Corner a) {
        // Absolute difference of the two directions, in degrees, from 0 to 360.
        double angle = Math.atan2(a.start.b - a.end.b, a.start.a - a.end.a) - Math.atan2(this.start.b - this.end.b, this.start.a - this.end.a);
        return Math.abs(angle * 180 / Math.PI);
    }
}

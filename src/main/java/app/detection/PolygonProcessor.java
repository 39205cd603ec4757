package app.detection;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.round;
import static java.lang.Math.sin;

public class PolygonProcessor {
    Mat overlay;
    Mat original;
    Mat edges;

    public Point[] detectCorners(Mat frame) {

        int threshold = 75;
        try {
            // Downscale to a height of 250 pixels. Aspect ratio is maintained.
            Size size = frame.size();
            // Example: a 1920 × 1080 frame gives ratio 4.32 and a 444.4 × 250 working image;
            // scalePoint multiplies by ratio to get back to frame pixels.
            double ratio = size.height / 250;
            Size downscaledSize = new Size(size.width / ratio, size.height / ratio);

            Mat dst = new Mat();
            Mat cannyEdges = new Mat();
            Mat hierarchy = new Mat();

            Imgproc.resize(frame, dst, downscaledSize);
            Imgproc.cvtColor(dst, dst, 7);
            // Keep this stage for the corner scoring later on.
            edges = dst.clone();

            // A small blur suppresses tiny edges before the edge detection.
            Imgproc.GaussianBlur(dst, dst, new Size(3, 3), 0);
            // Threshold is the edge sensitivity. Lower number means more sensitive.
            // It is moved around until the contour count lies between 55 and 130, for at most three tries.
            for (int x = 1; x < 4; x++) {
                ArrayList contours = new ArrayList<>();
                // Only the edge image from the last pass survives the loop, and it is used even if
                // the contour count never reached the range.
                cannyEdges = new Mat();

                Imgproc.Canny(dst, cannyEdges,
                        threshold, threshold * 3);

                Imgproc.findContours(cannyEdges, contours, hierarchy, Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_SIMPLE);
                // Sort the contours based on size.
                Collections.sort(contours, new AreaComparator(this));

                if (contours.size() > 130) {
                    // Too many contours, so raise the threshold
                    threshold = threshold * 4 / 3;
                    continue;
                } else if (contours.size() >= 55) {
                    break;
                }
                // Too few contours, so lower the threshold
                threshold = threshold * 3 / 4;
            }
            // Try a tight line budget first, and a looser one if that gives no quad or a weak one.
            Quadrilateral p = findQuad(cannyEdges, 100, ratio);
            if (p == null || p.score < 5.2) p = findQuad(cannyEdges, 1500, ratio);

            if (p != null && overlay != null) {
                Imgproc.line(overlay, scalePoint(p.corner0.center, ratio), scalePoint(p.corner1.center, ratio), new Scalar(255, 255, 255), 5);
                Imgproc.line(overlay, scalePoint(p.corner1.center, ratio), scalePoint(p.corner2.center, ratio), new Scalar(255, 255, 255), 5);
                Imgproc.line(overlay, scalePoint(p.corner2.center, ratio), scalePoint(p.corner3.center, ratio), new Scalar(255, 255, 255), 5);
                Imgproc.line(overlay, scalePoint(p.corner3.center, ratio), scalePoint(p.corner0.center, ratio), new Scalar(255, 255, 255), 5);

            }
            return p != null ? p.scaledCorners(ratio) : null;
        } catch (Exception e) {
            Log.e("PolygonProcessor", "getPolygonEdges: " + e.getMessage());
            return null;
        }
    }

    private Quadrilateral findQuad(Mat edges, int max, double ratio) {
        Mat lines = new Mat();
        // the minimum number of lines
        int linesMin = 35;
        int accumulatorThreshold = 35;

        int loops = 0;
        // The accumulator threshold moves in steps of 5 for at most 9 passes and stops once it
        // reaches 5 or less; the lines from the last pass are used even if their count is still
        // out of range.
        do {
            Imgproc.HoughLines(edges, lines, 1, Math.PI / 180, accumulatorThreshold, 0, 0);

            System.out.println(lines.rows());

            // Adjust the accumulator threshold until the line count lies between linesMin and max.
            if (lines.rows() > max) accumulatorThreshold += 5;
            else accumulatorThreshold -= 5;
            loops++;
        } while (((lines.rows() < linesMin) || (lines.rows() > max)) && (accumulatorThreshold > 5 && loops < 9));
        System.out.println(lines.rows());
        List<Corner> allLines = new ArrayList<>();
        List<Corner> horizontals = new ArrayList<>();
        List<Corner> verticals = new ArrayList<>();
        List<Double> thetas = new ArrayList<>();
        Mat result = new Mat();
        for (int x = 0; x < lines.rows(); x++) {
            double rho = lines.get(x, 0)[0];
            double theta = lines.get(x, 0)[1];
            thetas.add(theta * 2);
            double a = cos(theta), b = sin(theta);

            Point h = new Point(cos(theta * 2), sin(theta * 2));
            result.push_back(new org.opencv.core.MatOfPoint2f(h));

            // Two points far out on either side of the line's foot point.
            double x0 = a * rho, y0 = b * rho;
            // The endpoints lie 10000 px from the foot point along the line, far beyond the 250 px
            // high working image, so the segment crosses it completely.
            Point pt1 = new Point(round(x0 + 10000 * (-b)),
                    round(y0 + 10000 * (a)));
            Point pt2 = new Point(round(x0 - 10000 * (-b)),
                    round(y0 - 10000 * (a)));
            // x is the row in the Hough result; buildQuads compares these indices to tell whether
            // two corners share a line.
            allLines.add(new Corner(pt1, pt2, theta * 180 / PI, rho, x));
        }
        if (allLines.size() == 0) return null;
        for (int i = 0; i < allLines.size(); i++) {
            Corner linei = allLines.get(i);
            // Lines are grouped by the angle of their normal as returned by HoughLines. A line
            // similar to one already kept in its group is dropped, so the earlier one stays.
            if (linei.angle < 45 || linei.angle > 315 || linei.angle > 135 && linei.angle < 225) {
                // Check to find if this line duplicates another member of the horizontal corpus of lines.
                boolean skipline = false;
                for (Corner kept : horizontals) {
                    if (kept.isNear(linei)) {
                        skipline = true;
                    }
                }
                if (!skipline) horizontals.add(linei);
            } else {
                // Check to find if this line duplicates another member of the vertical corpus of lines.
                boolean skipline = false;
                for (Corner kept : verticals) {
                    if (kept.isNear(linei)) {
                        skipline = true;
                    }
                }
                if (!skipline) verticals.add(linei);
            }
        }
        if (overlay != null) {
            for (Corner line : horizontals) {
                Imgproc.line(overlay, scalePoint(line.start, ratio), scalePoint(line.end, ratio), new Scalar(0, 0, 255), 2);
            }
            for (Corner line : verticals) {
                Imgproc.line(overlay, scalePoint(line.start, ratio), scalePoint(line.end, ratio), new Scalar(0, 255, 255), 2);
            }
        }

        List<Quadrilateral> quadrilaterals = matchSegments(horizontals, verticals, edges.size(), ratio);
        Quadrilateral win = null;
        double highscore = 0;
        if (quadrilaterals.size() > 0) {
            for (Quadrilateral q : quadrilaterals) {
                // Only a positive score can win. If every quad scores 0 or less, null is returned
                // and detectCorners may retry with the larger budget.
                if (q.computeScore() > highscore) {
                    highscore = q.computeScore();
                    win = q;
                }
            }
        }
        return win;
    }

    private Point scalePoint(Point point, double ratio) {
        // Coordinates are truncated to whole pixels for drawing.
        return new Point((Double.valueOf(point.x * ratio).intValue()), (Double.valueOf(point.y * ratio).intValue()));
    }

    private Map<Integer, Double> computeCornerScores(Mat frame, Point corner, double ratio) {
        int smallSize = 10;
        Map<Integer, Double> scores = new HashMap<>();
        try {
            Size size = frame.size();
            double w = 0, x = 0, y = 0, z = 0;
            // Sanity checking
            if (corner.x < 2 || corner.x > size.width - 2) return null;
            if (corner.y < 2 || corner.y > size.height - 2) return null;
            // The half-size shrinks so the square fits inside the frame: a corner at x = 6 gives a
            // 12 × 12 window instead of 20 × 20.
            if (corner.x < smallSize) {
                smallSize = (int) corner.x;
            }
            if (corner.y < smallSize) {
                smallSize = (int) corner.y;
            }
            if (corner.x + smallSize > size.width) {
                smallSize = (int) (size.width - corner.x);
            }
            if (corner.y + smallSize > size.height) {
                smallSize = (int) (size.height - corner.y);
            }
            double radius = smallSize;
            Point bottomRight = new Point(corner.x + radius, corner.y + radius);
            Point topLeft = new Point(corner.x - radius, corner.y - radius);
            Mat section = frame.submat(new Rect(topLeft, bottomRight));
            // Make sure the comparison square is not bigger than the section
            if (section.cols() < smallSize * 2) {
                radius = section.cols() / 2;
            }
            if (section.rows() < radius * 2) {
                radius = section.rows() / 2;
            }

            // First the top left block, starting from the value at its 0,0 position
            w += section.get(0, 0)[0];
            for (int a = 0; a < radius; a++) {
                for (int b = 0; b < radius; b++) {
                    w += section.get(a, b)[0];
                }
            }

            // Next, the bottom left
            x += section.get((int) radius, 0)[0];
            for (int a = (int) radius; a < radius * 2; a++)
                for (int b = 0; b < (int) radius; b++)
                    x += section.get(a, b)[0];

            // Next, the bottom right
            y += section.get((int) radius, (int) radius)[0];
            for (int a = (int) radius; a < (int) radius * 2; a++)
                for (int b = (int) radius; b < (int) radius * 2; b++)
                    y += section.get(a, b)[0];

            // Next, the top right
            z += section.get(0, (int) radius)[0];
            for (int a = 0; a < (int) radius; a++)
                for (int b = (int) radius; b < (int) radius * 2; b++)
                    z += section.get(a, b)[0];

            w /= radius * radius;
            x /= radius * radius;
            y /= radius * radius;
            z /= radius * radius;

            // Ok now determine corner value
            double corners[] = new double[]{x, w, z, y};
            // Each pass treats one block as the candidate and zeroes it in the copy: bottom right,
            // top right, top left, then bottom left for pass 0 to 3. After sorting, ndc[0] holds
            // that zero and ndc[1..3] the other three means in ascending order, as long as no mean
            // is negative.
            for (int pass = 0; pass < 4; pass++) {
                double ndc[] = corners.clone();
                if (pass == 0) {
                    ndc[3] = 0;
                    w = corners[3];
                } else if (pass == 1) {
                    ndc[2] = 0;
                    w = corners[2];
                } else if (pass == 2) {
                    ndc[1] = 0;
                    w = corners[1];
                } else {
                    ndc[0] = 0;
                    w = corners[0];
                }
                Arrays.sort(ndc);
                // Normalize so that the chosen block becomes 255.
                double adjust = 255 / w;
                ndc[1] *= adjust;
                ndc[2] *= adjust;
                ndc[3] *= adjust;
                w *= adjust;
                double d = w - ndc[1];
                double e = w - ndc[2];
                double f = w - ndc[3];
                // x is reused as this pass's score. Each later check overwrites it, so the last
                // one that matches decides, and the result is always 1, 0 or -10.
                if (w > ndc[1] && w < ndc[3]) x = -10;
                else x = 1;
                double ave = (ndc[1] + ndc[2] + ndc[3]) / 3;
                double a = ave - ndc[1];
                double b = ndc[3] - ave;
                Imgproc.rectangle(frame, bottomRight, topLeft,
                        new Scalar(255, 255, 255));
                if (f < 20) x = 0;
                // Make sure there is a gradient in the corner that we would expect
                if (d < 0 && e < 0 && f < 0) {
                    if (abs(d) > 20) x = 1;
                }
                // Then see if there is a clear section like there should be
                if (abs(w - ave) > a * 5) {
                    x = 1;
                }
                // Then ensure that the gradient is acceptable. Too much difference shows an edge where there shouldn't be
                if (abs(b - a) > 40) {
                    x = -10;
                }
                // There should not be too much change in color from dark to brighter and dark again.
                if (abs(d) > abs(f) * 3) {
                    x = 0;
                }
                if (abs(f) > abs(d) * 3) {
                    x = 0;
                }
                scores.put(pass, x);
            }
            // The section shares the rotated image's pixels and would keep them alive.
            section.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scores;
    }

    // The parameter is not used; the rotation always works on the stored edges image.
    private Mat rotateCorner(Mat edges, EdgeCandidate edgeCandidate) {
        Point pt = edgeCandidate.center;
        double angle = edgeCandidate.vertical.angle;
        // Uses the vertical line's angle unless it lies between 55° and 295°, then the horizontal
        // one. The rotation angle follows from it: 30° gives -30, 300° gives 60, 100° gives 10.
        if (angle > 55 && angle < 295) angle = edgeCandidate.horizontal.angle;
        if (angle < 55) {
            angle = -angle;
        } else if (angle > 295) {
            angle = 360 - angle;
        } else {
            angle = angle - 90;
        }
        // Rotating about the corner point at scale 1 keeps that point on the same pixel, so
        // computeCornerScores can sample around ec.center in the rotated image.
        Mat m = Imgproc.getRotationMatrix2D(pt, angle, 1);
        Mat dst = new Mat();
        Imgproc.warpAffine(this.edges, dst, m, this.edges.size());
        m.release();
        return dst;
    }

    private static void insertSorted(LinkedList<EdgeCandidate> masterList, EdgeCandidate ec, double score, int index, int topSize) {
        Mat mat = ec.image;
        // A fresh copy is made because one candidate goes into all four corner lists with a
        // different score each; sharing one object would leave every list holding the score of the
        // last insert.
        ec = new EdgeCandidate(ec.center, ec.horizontal, ec.vertical);
        ec.score = score;
        ec.image = mat; // Retain the Mat

        // Do some secondary processing on the corneredge
        double b = ec.horizontal.angle; // the angle of the edge in degrees
        // Folds the angle into (-180, 180): 350 becomes -10 while 170 stays, so lines on either
        // side of 0° end up close together.
        if (!(360 - b > b)) {
            b = b - 360;
        }
        double c = ec.vertical.angle;
        if (!(360 - c > c)) {
            c = c - 360;
        }
        double d = Math.abs(b - c); // The difference between the angles of the two lines that form the corner.
        // Angles more than 105° apart zero the score. Example: 10° and 95° give d = 85, a factor
        // of 85 / 90 ≈ 0.94.
        if (d > 105) {
            d = 0;
        }
        // Factor in how far up in the list that corneredge was in the index position so far.
        // The lower down the list, the lower the score should drop
        ec.score *= (double) (topSize - index) / (topSize + index);
        ec.score *= d / 90;

        boolean inserted = false;
        // Keeps the list in descending score order; an equal score goes after the entries already
        // there.
        for (int x = 0; x < masterList.size(); x++) {
            EdgeCandidate a = masterList.get(x);
            if (ec.score > a.score) {
                // Insert this more valuable corner into the list
                masterList.add(x, ec);
                inserted = true;
                break;
            }
        }
        // Scores of -1 and below are not appended
        if (!inserted && ec.score > -1) {
            masterList.add(ec);
        }
    }

    private Map<Integer, LinkedList<EdgeCandidate>> selectCorners(Mat source, List<EdgeCandidate> edgeCandidates, double ratio) {
        LinkedList<EdgeCandidate> tr = new LinkedList<EdgeCandidate>();
        LinkedList<EdgeCandidate> tl = new LinkedList<EdgeCandidate>();
        LinkedList<EdgeCandidate> bl = new LinkedList<EdgeCandidate>();
        LinkedList<EdgeCandidate> br = new LinkedList<EdgeCandidate>();

        Map<Integer, LinkedList<EdgeCandidate>> corners = new HashMap<>();
        List<EdgeCandidate> rightDistanceList = new ArrayList<>(edgeCandidates);
        rightDistanceList.sort(new CornerComparator(0));
        List<EdgeCandidate> leftDistanceList = new ArrayList<>(edgeCandidates);
        leftDistanceList.sort(new CornerComparator(1));
        List<EdgeCandidate> topDistanceList = new ArrayList<>(edgeCandidates);
        topDistanceList.sort(new CornerComparator(2));
        List<EdgeCandidate> bottomDistanceList = new ArrayList<>(edgeCandidates);
        bottomDistanceList.sort(new CornerComparator(3));
        Collections.reverse(leftDistanceList);
        Collections.reverse(topDistanceList);

        for (EdgeCandidate ec : edgeCandidates) {
            ec.image = rotateCorner(source, ec);
            Map<Integer, Double> cornerScores = computeCornerScores(ec.image, ec.center, ratio);
            if (cornerScores != null) {
                // Keys 0 to 3 go to the tr, tl, bl and br lists, in the same order as the passes in
                // computeCornerScores.
                insertSorted(tr, ec, cornerScores.get(0), rightDistanceList.indexOf(ec), edgeCandidates.size());
                insertSorted(tl, ec, cornerScores.get(1), leftDistanceList.indexOf(ec), edgeCandidates.size());
                insertSorted(bl, ec, cornerScores.get(2), topDistanceList.indexOf(ec), edgeCandidates.size());
                insertSorted(br, ec, cornerScores.get(3), bottomDistanceList.indexOf(ec), edgeCandidates.size());
            }
            ec.image.release();
        }

        corners.put(0, tr);
        corners.put(1, tl);
        corners.put(2, bl);
        corners.put(3, br);

        if (overlay != null) {
            // The cast binds before the multiply: ratio 4.32 gives a radius of 4 × 5 = 20.
            if (!tr.isEmpty()) {
                Imgproc.circle(overlay, scalePoint(tr.get(0).center, ratio), (int) ratio * 5, new Scalar(255, 255, 255), 4);
                Imgproc.putText(overlay, "Corner 0", scalePoint(tr.get(0).center, ratio), Imgproc.FONT_HERSHEY_SIMPLEX, 3, new Scalar(255, 255, 255), 5);
            }
            if (!tl.isEmpty()) {
                Imgproc.circle(overlay, scalePoint(tl.get(0).center, ratio), (int) ratio * 5, new Scalar(255, 255, 255), 4);
                Imgproc.putText(overlay, "Corner 1", scalePoint(tl.get(0).center, ratio), Imgproc.FONT_HERSHEY_SIMPLEX, 3, new Scalar(255, 255, 255), 5);
            }
            if (!bl.isEmpty()) {
                Imgproc.circle(overlay, scalePoint(bl.get(0).center, ratio), (int) ratio * 5, new Scalar(255, 255, 255), 4);
                Imgproc.putText(overlay, "Corner 2", scalePoint(bl.get(0).center, ratio), Imgproc.FONT_HERSHEY_SIMPLEX, 3, new Scalar(255, 255, 255), 5);
            }
            if (!br.isEmpty()) {
                Imgproc.circle(overlay, scalePoint(br.get(0).center, ratio), (int) ratio * 5, new Scalar(255, 255, 255), 4);
                Imgproc.putText(overlay, "Corner 3", scalePoint(br.get(0).center, ratio), Imgproc.FONT_HERSHEY_SIMPLEX, 3, new Scalar(255, 255, 255), 5);
            }
        }
        return corners;
    }

    // Find corner combinations that fit together, at most ten of them.
    private List<Quadrilateral> buildQuads(LinkedList<EdgeCandidate> tr, LinkedList<EdgeCandidate> tl, LinkedList<EdgeCandidate> bl, LinkedList<EdgeCandidate> br) {
        List<Quadrilateral> results = new ArrayList<>();
        // A list with fewer than four entries gives no iterations and so no quad; 37 entries use
        // the top 9.
        int trc = tr.size() / 4;
        int tlc = tl.size() / 4;
        int blc = bl.size() / 4;
        int brc = br.size() / 4;
        // Only the first quarter of each corner list is combined.
        for (int a = 0; a < trc; a++) {
            EdgeCandidate trItem = tr.get(a);
            for (int b = 0; b < tlc; b++) {
                EdgeCandidate tlItem = tl.get(b);
                // The two corners must share a line
                if (trItem.vertical.index != tlItem.vertical.index && trItem.horizontal.index != tlItem.horizontal.index) continue;
                for (int c = 0; c < blc; c++) {
                    EdgeCandidate blItem = bl.get(c);
                    if (tlItem.horizontal.index != blItem.horizontal.index && tlItem.vertical.index != blItem.vertical.index) continue;
                    for (int d = 0; d < brc; d++) {
                        EdgeCandidate brItem = br.get(d);
                        if (trItem.horizontal.index != brItem.horizontal.index && trItem.vertical.index != brItem.vertical.index) continue;
                        if (blItem.vertical.index != brItem.vertical.index && blItem.horizontal.index != brItem.horizontal.index) continue;
                        Quadrilateral q = new Quadrilateral();
                        q.setCorner(tr.get(a), 0);
                        q.setCorner(tl.get(b), 1);
                        q.setCorner(bl.get(c), 2);
                        q.setCorner(br.get(d), 3);
                        // Size check
                        if (q.isSizeValid()) {
                            if (!q.hasValidProportions()) continue;
                            results.add(q);
                            // Returns as soon as ten quads are collected, so later combinations
                            // are never considered even if they would score higher.
                            if (results.size() > 9) return results;
                        }
                    }
                }
            }
        }
        return results;
    }

    private List<Quadrilateral> matchSegments(List<Corner> horizontals, List<Corner> verticals, Size size, double ratio) {
        List<Quadrilateral> results = new ArrayList<>();
        List<EdgeCandidate> edgeCandidates = new ArrayList<>();
        // This method produces corner candidates, that may or may not be corners.
        for (Corner horizontal : horizontals) {
            for (Corner vertical : verticals) {
                Point p = horizontal.intersect(vertical, size);
                // A point with x equal to Double.MAX_VALUE marks a pair with no usable
                // intersection and is skipped.
                if (p.x != Double.MAX_VALUE) {
                    EdgeCandidate ec = new EdgeCandidate();
                    ec.horizontal = horizontal;
                    ec.vertical = vertical;
                    ec.center = p;
                    double horizontalAngle = horizontal.angle;
                    if (!(360 - horizontalAngle > horizontalAngle)) horizontalAngle -= 360;
                    double verticalAngle = vertical.angle;
                    if (!(360 - verticalAngle > verticalAngle)) verticalAngle -= 360;
                    // Same folding into (-180, 180] as in insertSorted.
                    ec.angle = Math.abs(horizontalAngle - verticalAngle);
                    edgeCandidates.add(ec);
                }
            }
        }
        if (edgeCandidates.size() > 0) {
            edgeCandidates.sort(new ScoreComparator(this));
            // The end index is one less than the capped count, so at most 499 candidates go on,
            // and a single candidate leaves the list empty.
            List<EdgeCandidate> subedgeCandidates = edgeCandidates.subList(0, (edgeCandidates.size() > 500 ? 500 : edgeCandidates.size()) - 1);
            Map<Integer, LinkedList<EdgeCandidate>> corners = selectCorners(edges, subedgeCandidates, ratio);
            results = buildQuads(corners.get(0), corners.get(1), corners.get(2), corners.get(3));
        }
        return results;
    }

    public Mat processFrame(Mat frame) {
        // Both are copies, so drawing on overlay never changes the caller's frame. overlay is
        // returned whether or not a quad was found.
        overlay = frame.clone();
        original = frame.clone();
        detectCorners(frame);
        return overlay;
    }
}

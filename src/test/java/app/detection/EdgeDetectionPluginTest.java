/*
 * Drives the plug-in through FlutterHost as the Dart side would. Each test uses one synthetic
 * picture, which setUp draws afresh and saves as a PNG in a temporary folder. The file methods
 * read that PNG, while getEdges gets the same picture as an NV21 frame from FlutterHost.nv21.
 * Corners must lie within 5 pixels of the drawn ones, and written pictures are read back to check
 * their size and pixels. Failures are provoked with a missing input, a blank picture, or a
 * destination in a folder that doesn't exist.
 */
package app.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;

/** Each method on channel image_processor, as the host sends it. */
@RunWith(RobolectricTestRunner.class)
public class EdgeDetectionPluginTest {
    // A light sheet with lines of text on a darker ground, corners top-left, top-right,
    // bottom-right, bottom-left.
    static final Point[] SHEET = {new Point(75, 50), new Point(325, 60), new Point(315, 250), new Point(85, 240)};

    /**
     * JUnit makes a fresh folder before each test and deletes it after, so files never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * New for each test, so each test registers the plug-in again.
     */
    FlutterHost host;
    Mat picture;
    String pictureFile;

    @Before
    public void setUp() {
        host = new FlutterHost();
        // 300 rows by 400 columns, so the picture is 400 wide and 300 high, in BGR grey 60.
        picture = new Mat(300, 400, CvType.CV_8UC3, new Scalar(60, 60, 60));
        Imgproc.fillPoly(picture, Arrays.asList(new MatOfPoint(SHEET)), new Scalar(230, 230, 230));
        // Eight dark lines at y = 80 to 220, running from x = 100 to 250 and all inside the sheet,
        // give inner edges that the found corners must still ignore.
        for (int y = 80; y < 240; y += 20) {
            Imgproc.line(picture, new Point(100, y), new Point(250, y), new Scalar(20, 20, 20), 2);
        }
        pictureFile = new File(folder.getRoot(), "sheet.png").getPath();
        // PNG is lossless, so the file holds exactly the pixels of picture.
        Imgcodecs.imwrite(pictureFile, picture);
    }

    static boolean near(Point expected, Point actual) {
        // A straight-line distance under 5 pixels counts as a match.
        return Math.hypot(expected.x - actual.x, expected.y - actual.y) < 5;
    }

    static void assertNear(Point expected, Point actual) {
        assertTrue(expected + " found as " + actual, near(expected, actual));
    }

    @Test
    public void registrationSetsTheHandlerThatAnswersThePlatformVersion() throws Exception {
        // The answer carries the release of the Android SDK that Robolectric emulates.
        assertEquals("Android " + Build.VERSION.RELEASE, host.call("getPlatformVersion"));
    }

    @Test
    public void edgesFromFileAnswerTheSheetsCornersOnTheMainLooper() throws Exception {
        Point[] corners = new Gson().fromJson((String) host.call("getEdgesFromFile", "fileName", pictureFile), Point[].class);

        // answeredOn is the thread that ran the result. It must be the main looper's thread, the
        // one FlutterHost.call idles.
        assertSame(Looper.getMainLooper().getThread(), host.answeredOn);
        assertEquals(4, corners.length);
        // Answered as top-left, bottom-left, bottom-right, top-right.
        assertNear(SHEET[0], corners[0]);
        assertNear(SHEET[3], corners[1]);
        assertNear(SHEET[2], corners[2]);
        assertNear(SHEET[1], corners[3]);
    }

    @Test
    public void edgesFromFileAnswerNullWithoutAQuad() throws Exception {
        // A missing file and a picture with no sheet both give the JSON text "null", not a Java
        // null.
        assertEquals("null", host.call("getEdgesFromFile", "fileName", new File(folder.getRoot(), "missing.png").getPath()));
        String blank = new File(folder.getRoot(), "blank.png").getPath();
        Imgcodecs.imwrite(blank, new Mat(300, 400, CvType.CV_8UC3, new Scalar(60, 60, 60)));
        assertEquals("null", host.call("getEdgesFromFile", "fileName", blank));
    }

    @Test
    public void edgesOfAnNv21FrameAreFoundAfterTheQuarterTurn() throws Exception {
        // The frame holds the picture's grey values. Width 400 and height 300 are those of the
        // unturned picture.
        String answer = (String) host.call("getEdges", "bytes", FlutterHost.nv21(picture), "width", 400, "height", 300);
        Point[] corners = new Gson().fromJson(answer, Point[].class);

        assertEquals(4, corners.length);
        // A quarter turn counter-clockwise takes (x, y) to (y, width - 1 - x).
        for (Point drawn : SHEET) {
            // For example, SHEET[0] at (75, 50) is looked for at (50, 324). Corners are matched in
            // any order.
            Point turned = new Point(drawn.y, 399 - drawn.x);
            assertTrue(turned + " not in " + answer, Arrays.stream(corners).anyMatch(c -> near(turned, c)));
        }
    }

    @Test
    public void processImageWritesTheSheetFlattened() throws Exception {
        String dest = new File(folder.getRoot(), "flat.png").getPath();
        // processImage answers Boolean true on success, compared here as an Object.
        assertEquals(true, host.call("processImage", "points", new Gson().toJson(SHEET), "filePath", pictureFile, "destFile", dest));

        Mat flat = Imgcodecs.imread(dest);
        // The longer of each pair of opposite sides: top 250.2 and left 190.3.
        assertEquals(250, flat.cols());
        assertEquals(190, flat.rows());
        // This is channel 0's mean. The sheet is 230 and the ground 60, so a high mean shows that
        // mostly sheet was kept; the text lines lower it a little.
        assertTrue(Core.mean(flat).val[0] > 180);
        // The destination folder does not exist, so the write fails and the answer is false.
        assertEquals(false, host.call("processImage", "points", new Gson().toJson(SHEET), "filePath", pictureFile, "destFile", new File(folder.getRoot(), "missing/flat.png").getPath()));
    }

    @Test
    public void drawEdgesWritesThePictureWithTheQuadDrawn() throws Exception {
        String dest = new File(folder.getRoot(), "edges.png").getPath();
        assertEquals(true, host.call("drawEdges", "filePath", pictureFile, "destFile", dest));

        Mat drawn = Imgcodecs.imread(dest);
        assertEquals(picture.size(), drawn.size());
        // On the middle of the sheet's left side.
        assertNotEquals(picture.get(145, 80)[0], drawn.get(145, 80)[0], 0);
        assertEquals(false, host.call("drawEdges", "filePath", pictureFile, "destFile", new File(folder.getRoot(), "missing/edges.png").getPath()));

        // A pale sliver, where one of the four corners has no candidate: the others are still
        // marked, in white.
        Mat sliver = new Mat(300, 400, CvType.CV_8UC3, new Scalar(60, 60, 60));
        Imgproc.fillPoly(sliver, Arrays.asList(new MatOfPoint(new Point(292, 264), new Point(245, 122), new Point(253, 132), new Point(154, 57))), new Scalar(230, 230, 230));
        // Overwrites the shared picture file so that drawEdges reads the sliver.
        Imgcodecs.imwrite(pictureFile, sliver);
        assertEquals(true, host.call("drawEdges", "filePath", pictureFile, "destFile", dest));
        Mat white = new Mat();
        // This is a mask of pixels exactly 255 in all three channels. The ground (60) and sheet
        // (230) never reach that, so any hit was drawn.
        Core.inRange(Imgcodecs.imread(dest), new Scalar(255, 255, 255), new Scalar(255, 255, 255), white);
        assertTrue(Core.countNonZero(white) > 0);
    }
}

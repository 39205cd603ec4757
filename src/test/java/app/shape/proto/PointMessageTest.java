/*
 * Checks the generated protobuf class PointMessage, which has two double fields, x and y. Bytes
 * written through a CodedOutputStream must match toByteArray and parse back. A field left at zero
 * is not written, merging takes only the other message's written fields, and cut-short input is
 * rejected.
 */
package app.shape.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class PointMessageTest {
    @Test
    public void pointIsWrittenAndReadBack() throws Exception {
        PointMessage point = PointMessage.newBuilder().setX(12.5).setY(-3).build();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        CodedOutputStream output = CodedOutputStream.newInstance(stream);
        point.writeTo(output);
        // CodedOutputStream buffers, so without flush the stream would still be empty.
        output.flush();
        assertArrayEquals(point.toByteArray(), stream.toByteArray());

        PointMessage read = PointMessage.parser().parseFrom(stream.toByteArray());
        // 12.5 and -3 are exact in binary, so a delta of 0 holds.
        assertEquals(12.5, read.getX(), 0);
        assertEquals(-3, read.getY(), 0);
    }

    @Test
    public void fieldEqualToZeroIsNotWritten() throws Exception {
        PointMessage point = PointMessage.newBuilder().setX(0).setY(2).build();
        // Only field 2: its tag 17 and eight bytes of the double.
        assertEquals(9, point.getSerializedSize());
        // 17 is field number 2 shifted left three bits plus wire type 1, the fixed 64-bit type.
        assertEquals(17, point.toByteArray()[0]);
        // An unwritten field reads back as its default, 0.
        assertEquals(0, PointMessage.parser().parseFrom(point.toByteArray()).getX(), 0);
    }

    @Test
    public void mergeKeepsTheOtherMessagesSetFields() {
        PointMessage merged = PointMessage.newBuilder().setX(1).setY(2).build().toBuilder()
                .mergeFrom(PointMessage.newBuilder().setY(5).build()).build();
        assertEquals(1, merged.getX(), 0);
        assertEquals(5, merged.getY(), 0);
    }

    @Test(expected = InvalidProtocolBufferException.class)
    public void truncatedInputIsRejected() throws Exception {
        // Tag 9 announces field 1's eight bytes, and only one follows.
        PointMessage.parser().parseFrom(new byte[]{9, 1});
    }
}

/*
 * Protocol buffer lite message holding a point as two doubles, x in field 1 and y in field 2. Its
 * setters are private, so only the nested Builder changes a message. Fields equal to 0.0 count as
 * unset: they are neither written nor sized, and read back as 0.0. dynamicMethod is the single
 * entry the protobuf runtime calls to create instances, builders and parsers, merge two messages
 * and parse bytes.
 */
package app.shape.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class PointMessage extends com.google.protobuf.GeneratedMessageLite<PointMessage, PointMessage.Builder> implements PointMessageOrBuilder {
    /**
     * Shared empty message, frozen in the static block; newBuilder, parser and getDefaultInstance
     * all start from it.
     */
    private static final PointMessage DEFAULT_INSTANCE = new PointMessage();
    /**
     * Created lazily under a class lock in GET_PARSER; volatile makes the finished parser visible
     * to other threads without taking the lock.
     */
    private static volatile com.google.protobuf.Parser<PointMessage> parser;
    private double x_;
    private double y_;

    private PointMessage() {
    }

    public double getX() {
        return this.x_;
    }

    private void setX(double value) {
        this.x_ = value;
    }

    public double getY() {
        return this.y_;
    }

    private void setY(double value) {
        this.y_ = value;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // The skip test must match the one in getSerializedSize(), or the cached size will disagree with the bytes
        // written. Because -0.0 == 0.0 in Java, -0.0 is skipped too.
        if (this.x_ != 0.0d) {
            output.writeDouble(1, this.x_);
        }
        if (this.y_ != 0.0d) {
            output.writeDouble(2, this.y_);
        }
    }

    /**
     * Each non-zero field costs one tag byte plus eight data bytes, so x = 1.5 with y = 0 gives 9,
     * and both non-zero give 18.
     */
    @Override
    public int getSerializedSize() {
        // memoizedSerializedSize caches the size, and -1 means it has not been computed yet. Nothing here resets it
        // after it is set.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (this.x_ != 0.0d) {
            size += CodedOutputStream.computeDoubleSize(1, this.x_);
        }
        if (this.y_ != 0.0d) {
            size += CodedOutputStream.computeDoubleSize(2, this.y_);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    public static com.google.protobuf.Parser<PointMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static PointMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Edits a private copy of the message; copyOnWrite runs before each change so that a message
     * already returned by build is not altered.
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<PointMessage, Builder> implements PointMessageOrBuilder {

        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setX(double value) {
            copyOnWrite();
            this.instance.setX(value);
            return this;
        }

        public Builder setY(double value) {
            copyOnWrite();
            this.instance.setY(value);
            return this;
        }
    }

    /**
     * Starts from the default instance, so any field left unset reads 0.0.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new PointMessage();
            case IS_INITIALIZED:
                // A non-null answer means initialized; with no required fields this message always
                // is.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Nothing needs freezing, as both fields are primitives.
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                // The visitor receives a presence flag (value non-zero) and the value from each
                // side, and its return becomes the new field value.
                com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                PointMessage other = (PointMessage) arg1;
                this.x_ = visitor.visitDouble(this.x_ != 0.0d, this.x_, other.x_ != 0.0d, other.x_);
                this.y_ = visitor.visitDouble(this.y_ != 0.0d, this.y_, other.y_ != 0.0d, other.y_);
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                // Reads tags until the input ends; a later tag for the same field overwrites the
                // earlier value.
                boolean done = false;
                while (!done) {
                    try {
                        // Tag 0 ends the input. 9 is field 1 with 64-bit wire type ((1<<3)|1), and
                        // 17 is field 2 ((2<<3)|1). Unknown tags go to skipField(), and reading stops when
                        // it returns false.
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag != 9) {
                                if (tag != 17) {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                } else {
                                    this.y_ = input.readDouble();
                                }
                            } else {
                                this.x_ = input.readDouble();
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly filled message is attached to the error before it is wrapped.
                        // An IOException is first turned into InvalidProtocolBufferException, so callers always see the same
                        // cause type.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException ioError) {
                        InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(ioError.getMessage());
                        wrapped.setUnfinishedMessage(this);
                        throw new RuntimeException(wrapped);
                    }
                }
            // MERGE_FROM_STREAM reaches this case after its loop and so also returns the default
            // instance.
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                if (parser == null) {
                    synchronized (PointMessage.class) {
                        if (parser == null) {
                            parser = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        // Freezes the shared default so code holding it cannot change it.
        DEFAULT_INSTANCE.makeImmutable();
    }
}

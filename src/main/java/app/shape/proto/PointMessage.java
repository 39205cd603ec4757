package app.shape.proto;

import b.c.h.j;
import b.c.h.l;
import b.c.h.n;
import b.c.h.x;

import java.io.IOException;

/**
 * Message with two double fields, numbered 1 and 2. A field equal to 0.0 counts as unset: it is
 * never written, sized or reported as present when merging.
 */
public final class PointMessage extends b.c.h.r<PointMessage, PointMessage.Builder> implements PointMessageOrBuilder {
    private static final PointMessage DEFAULT_INSTANCE = new PointMessage();
    private static volatile b.c.h.I<PointMessage> parser;
    private double x_;
    private double y_;

    private PointMessage() {
    }

    public double getX() {
        return this.x_;
    }

    /**
     * The setters are private, so code outside this class can set a field only through Builder.
     */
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
    public void a(l output) throws IOException {
        // The skip test must match the one in d(), or the cached size will disagree with the bytes
        // written. Because -0.0 == 0.0 in Java, -0.0 is skipped too.
        if (this.x_ != 0.0d) {
            output.b(1, this.x_);
        }
        if (this.y_ != 0.0d) {
            output.b(2, this.y_);
        }
    }

    @Override
    public int d() {
        // c caches the size, and -1 means it has not been computed yet. Nothing here resets it
        // after it is set.
        int size = this.c;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (this.x_ != 0.0d) {
            size = 0 + l.a(1, this.x_);
        }
        if (this.y_ != 0.0d) {
            size += l.a(2, this.y_);
        }
        this.c = size;
        return size;
    }

    public static b.c.h.I<PointMessage> parser() {
        return DEFAULT_INSTANCE.e();
    }

    public static PointMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends b.c.h.r.Builder<PointMessage, Builder> implements PointMessageOrBuilder {

        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setX(double value) {
            b();
            ((PointMessage) this.b_3).setX(value);
            return this;
        }

        public Builder setY(double value) {
            b();
            ((PointMessage) this.b_3).setY(value);
            return this;
        }
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.c();
    }

    @Override
    protected final Object a(MethodToInvoke method, Object arg0, Object arg1) {
        // Single entry point for the generic message machinery, chosen by method.
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new PointMessage();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                b.c.h.r.Visitor visitor = (b.c.h.r.Visitor) arg0;
                PointMessage other = (PointMessage) arg1;
                double value = this.x_;
                boolean hasValue = value != 0.0d;
                double otherValue = other.x_;
                // The nonzero flags stand in for field presence, so the visitor can tell a real
                // value from an unset one.
                this.x_ = visitor.a(hasValue, value, otherValue != 0.0d, otherValue);
                value = this.y_;
                hasValue = value != 0.0d;
                otherValue = other.y_;
                this.y_ = visitor.a(hasValue, value, otherValue != 0.0d, otherValue);
                b.c.h.r.MergeFromVisitor mergeFromVisitor = b.c.h.r.MergeFromVisitor.a;
                return this;
            case MERGE_FROM_STREAM:
                j input = (j) arg0;
                n extensionRegistry = (n) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // Tag 0 ends the input. 9 is field 1 with 64-bit wire type ((1<<3)|1), and
                        // 17 is field 2 ((2<<3)|1). Unknown tags go to f(), and reading stops when
                        // it returns false.
                        int tag = input.x();
                        if (tag != 0) {
                            if (tag != 9) {
                                if (tag != 17) {
                                    if (!input.f(tag)) {
                                        done = true;
                                    }
                                } else {
                                    this.y_ = input.e();
                                }
                            } else {
                                this.x_ = input.e();
                            }
                        } else {
                            done = true;
                        }
                    } catch (x e) {
                        // The partly filled message is attached to the error before it is wrapped.
                        // An IOException is first turned into x, so callers always see the same
                        // cause type.
                        e.a(this);
                        throw new RuntimeException(e);
                    } catch (IOException ioError) {
                        x wrapped = new x(ioError.getMessage());
                        wrapped.a(this);
                        throw new RuntimeException(wrapped);
                    }
                }
            // When the read loop ends, control falls through to here, so MERGE_FROM_STREAM also
            // returns DEFAULT_INSTANCE.
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking. The volatile field makes sure another thread sees the
                // parser only after it is fully built.
                if (parser == null) {
                    synchronized (PointMessage.class) {
                        if (parser == null) {
                            parser = new b.c.h.r.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        // Runs once when the class loads, after DEFAULT_INSTANCE has been assigned above.
        DEFAULT_INSTANCE.i();
    }
}

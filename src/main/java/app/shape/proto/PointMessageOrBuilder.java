/*
 * Read view shared by PointMessage and its Builder; it declares no members of its own.
 */
package app.shape.proto;

import com.google.protobuf.MessageLiteOrBuilder;

public interface PointMessageOrBuilder extends MessageLiteOrBuilder {
}

package app.shape.proto;

import b.c.h.G;

/**
 * Type shared by PointMessage and its Builder. It adds no members of its own.
 */
public interface PointMessageOrBuilder extends G {
}

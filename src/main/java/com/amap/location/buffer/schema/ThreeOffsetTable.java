/*
 * Builds a three-reference FlatBuffers table in separate steps rather than one create call, so
 * callers choose which slots to fill.
 */
package com.amap.location.buffer.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class ThreeOffsetTable extends Table {
    /**
     * start must come first and finish last, with the add calls between them. Every referenced
     * object must be built before start, since the builder forbids nesting.
     */
    public static void start(FlatBufferBuilder builder) {
        builder.startObject(3);
    }

    public static void addSecondOffset(FlatBufferBuilder builder, int offset) {
        builder.addOffset(1, offset, 0);
    }

    public static void addThirdOffset(FlatBufferBuilder builder, int offset) {
        builder.addOffset(2, offset, 0);
    }

    public static void addFirstOffset(FlatBufferBuilder builder, int offset) {
        builder.addOffset(0, offset, 0);
    }

    public static int finish(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}

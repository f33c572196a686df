/*
 * Writes a five-slot FlatBuffers table with three bytes, a short and one reference.
 */
package com.amap.location.buffer.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class MixedShortFieldTable extends Table {
    /**
     * Slots follow the parameter order, from the first byte at 0 to the reference at 4. Values are
     * added widest first, reference then short then bytes, to limit padding. Zero values are left
     * out as defaults, and the referenced object must already exist.
     */
    public static int create(FlatBufferBuilder builder, byte firstByte, byte secondByte, short shortField, byte thirdByte, int offsetField) {
        builder.startObject(5);
        addOffsetField(builder, offsetField);
        addShortField(builder, shortField);
        addThirdByte(builder, thirdByte);
        addSecondByte(builder, secondByte);
        addFirstByte(builder, firstByte);
        return finish(builder);
    }

    public static void addSecondByte(FlatBufferBuilder builder, byte value) {
        builder.addByte(1, value, 0);
    }

    public static void addThirdByte(FlatBufferBuilder builder, byte value) {
        builder.addByte(3, value, 0);
    }

    public static void addFirstByte(FlatBufferBuilder builder, byte value) {
        builder.addByte(0, value, 0);
    }

    public static void addShortField(FlatBufferBuilder builder, short value) {
        builder.addShort(2, value, 0);
    }

    public static void addOffsetField(FlatBufferBuilder builder, int offset) {
        builder.addOffset(4, offset, 0);
    }

    public static int finish(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}

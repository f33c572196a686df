/*
 * Writes a two-slot FlatBuffers table with a byte in slot 0 and a reference in slot 1.
 */
package com.amap.location.buffer.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class TwoFieldByteTable extends Table {
    /**
     * The reference is added before the byte to reduce padding. A zero byte or zero offset is left
     * out as the default, and the referenced object must exist before this call.
     */
    public static int create(FlatBufferBuilder builder, byte byteField, int secondOffset) {
        builder.startObject(2);
        addSecondOffset(builder, secondOffset);
        addByteField(builder, byteField);
        return finish(builder);
    }

    public static void addByteField(FlatBufferBuilder builder, byte value) {
        builder.addByte(0, value, 0);
    }

    public static void addSecondOffset(FlatBufferBuilder builder, int offset) {
        builder.addOffset(1, offset, 0);
    }

    public static int finish(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}

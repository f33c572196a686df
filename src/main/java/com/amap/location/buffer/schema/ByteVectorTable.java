/*
 * Writes a two-slot FlatBuffers table with a byte in slot 0 and a reference in slot 1, and builds
 * byte vectors for that reference.
 */
package com.amap.location.buffer.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class ByteVectorTable extends Table {
    /**
     * The referenced vector must already exist, since the builder does not allow creating vectors
     * while this table is open.
     */
    public static int create(FlatBufferBuilder builder, byte byteField, int offsetField) {
        builder.startObject(2);
        addOffsetField(builder, offsetField);
        addByteField(builder, byteField);
        return finish(builder);
    }

    public static void addByteField(FlatBufferBuilder builder, byte value) {
        builder.addByte(0, value, 0);
    }

    public static void addOffsetField(FlatBufferBuilder builder, int offset) {
        builder.addOffset(1, offset, 0);
    }

    /**
     * Bytes are added last to first, so the stored vector keeps the array order; an empty array
     * gives an empty vector.
     */
    public static int createByteVector(FlatBufferBuilder builder, byte[] values) {
        builder.startVector(1, values.length, 1);
        for (int index = values.length - 1; index >= 0; index--) {
            builder.addByte(values[index]);
        }
        return builder.endVector();
    }

    public static int finish(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}

/*
 * Writes a three-slot FlatBuffers table holding two references and one byte, plus a helper for
 * reference vectors those references can target.
 */
package com.amap.location.buffer.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class ByteOffsetVectorTable extends Table {
    /**
     * The two 4-byte offsets go in before the byte, so wider fields are placed first and less
     * padding is needed. A zero byte or zero offset matches the default and is left out.
     */
    public static int create(FlatBufferBuilder builder, int firstOffset, int secondOffset, byte byteField) {
        builder.startObject(3);
        addSecondOffset(builder, secondOffset);
        addFirstOffset(builder, firstOffset);
        addByteField(builder, byteField);
        return finish(builder);
    }

    public static void addSecondOffset(FlatBufferBuilder builder, int offset) {
        builder.addOffset(1, offset, 0);
    }

    public static void addFirstOffset(FlatBufferBuilder builder, int offset) {
        builder.addOffset(0, offset, 0);
    }

    /**
     * Each int is added as a relative reference, last element first, so the finished vector keeps
     * the array's order.
     */
    public static int createIntVector(FlatBufferBuilder builder, int[] values) {
        builder.startVector(4, values.length, 4);
        for (int index = values.length - 1; index >= 0; index--) {
            builder.addOffset(values[index]);
        }
        return builder.endVector();
    }

    public static void addByteField(FlatBufferBuilder builder, byte value) {
        builder.addByte(2, value, 0);
    }

    public static int finish(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}

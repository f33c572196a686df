/*
 * Writes a four-slot FlatBuffers table holding three references and a byte, with two helpers that
 * build reference vectors.
 */
package com.amap.location.buffer.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class FourOffsetByteTable extends Table {
    /**
     * The byte uses slot 1 and the references use slots 0, 2 and 3. References are added before
     * the byte to limit padding, and each referenced object must be built before this call.
     */
    public static int create(FlatBufferBuilder builder, int firstOffset, byte byteField, int thirdOffset, int fourthOffset) {
        builder.startObject(4);
        addFourthOffset(builder, fourthOffset);
        addThirdOffset(builder, thirdOffset);
        addFirstOffset(builder, firstOffset);
        addByteField(builder, byteField);
        return finish(builder);
    }

    public static void addThirdOffset(FlatBufferBuilder builder, int offset) {
        builder.addOffset(2, offset, 0);
    }

    /**
     * Same steps as createIntVector. Each value is added with addOffset as a relative reference,
     * last element first, so the vector reads in array order; an empty array yields an empty
     * vector.
     */
    public static int createSecondIntVector(FlatBufferBuilder builder, int[] values) {
        builder.startVector(4, values.length, 4);
        for (int index = values.length - 1; index >= 0; index--) {
            builder.addOffset(values[index]);
        }
        return builder.endVector();
    }

    public static void addFirstOffset(FlatBufferBuilder builder, int offset) {
        builder.addOffset(0, offset, 0);
    }

    public static void addByteField(FlatBufferBuilder builder, byte value) {
        builder.addByte(1, value, 0);
    }

    public static int createIntVector(FlatBufferBuilder builder, int[] values) {
        builder.startVector(4, values.length, 4);
        for (int index = values.length - 1; index >= 0; index--) {
            builder.addOffset(values[index]);
        }
        return builder.endVector();
    }

    public static void addFourthOffset(FlatBufferBuilder builder, int offset) {
        builder.addOffset(3, offset, 0);
    }

    public static int finish(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}

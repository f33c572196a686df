/*
 * Writes a FlatBuffers table with three reference slots, and offers helpers that build the byte
 * and reference vectors those slots can point to. Vectors must be built before create, because the
 * builder rejects new vectors or strings while a table is open.
 */
package com.amap.location.buffer.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class BlobVectorTable extends Table {
    /**
     * Slots are filled in reverse order, third to first. An offset of 0 equals the default and
     * leaves its slot absent.
     */
    public static int create(FlatBufferBuilder builder, int firstOffset, int secondOffset, int thirdOffset) {
        builder.startObject(3);
        addThirdOffset(builder, thirdOffset);
        addSecondOffset(builder, secondOffset);
        addFirstOffset(builder, firstOffset);
        return finish(builder);
    }

    public static void addSecondOffset(FlatBufferBuilder builder, int offset) {
        builder.addOffset(1, offset, 0);
    }

    public static void addThirdOffset(FlatBufferBuilder builder, int offset) {
        builder.addOffset(2, offset, 0);
    }

    /**
     * Produces the same layout as createByteVector. With values {1, 2, 3} the loop adds 3, 2, 1,
     * and because the builder grows downward the stored vector reads 1, 2, 3. An empty array gives
     * an empty vector.
     */
    public static int createSecondByteVector(FlatBufferBuilder builder, byte[] values) {
        builder.startVector(1, values.length, 1);
        for (int index = values.length - 1; index >= 0; index--) {
            builder.addByte(values[index]);
        }
        return builder.endVector();
    }

    public static void addFirstOffset(FlatBufferBuilder builder, int offset) {
        builder.addOffset(0, offset, 0);
    }

    public static int createByteVector(FlatBufferBuilder builder, byte[] values) {
        builder.startVector(1, values.length, 1);
        for (int index = values.length - 1; index >= 0; index--) {
            builder.addByte(values[index]);
        }
        return builder.endVector();
    }

    /**
     * Each element is added with addOffset, so the ints must be offsets of objects already in this
     * builder; they are stored as relative references.
     */
    public static int createIntVector(FlatBufferBuilder builder, int[] values) {
        builder.startVector(4, values.length, 4);
        for (int index = values.length - 1; index >= 0; index--) {
            builder.addOffset(values[index]);
        }
        return builder.endVector();
    }

    public static int finish(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}

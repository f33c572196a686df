/*
 * Writes a five-slot FlatBuffers table with a byte in slot 0, ints in slots 1 to 3 and a short in
 * slot 4.
 */
package com.amap.location.buffer.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class FiveFieldMixedTable extends Table {
    /**
     * Fields are added by width, ints first, then the short, then the byte, which keeps alignment
     * padding small. The slot numbers, not this order, decide where each value is read from. Zero
     * values equal the default and are omitted.
     */
    public static int create(FlatBufferBuilder builder, byte firstByte, int secondInt, int thirdInt, int fourthInt, short fifthShort) {
        builder.startObject(5);
        addFourthInt(builder, fourthInt);
        addThirdInt(builder, thirdInt);
        addSecondInt(builder, secondInt);
        addFifthShort(builder, fifthShort);
        addFirstByte(builder, firstByte);
        return finish(builder);
    }

    public static void addFirstByte(FlatBufferBuilder builder, byte value) {
        builder.addByte(0, value, 0);
    }

    public static void addSecondInt(FlatBufferBuilder builder, int value) {
        builder.addInt(1, value, 0);
    }

    public static void addThirdInt(FlatBufferBuilder builder, int value) {
        builder.addInt(2, value, 0);
    }

    public static void addFourthInt(FlatBufferBuilder builder, int value) {
        builder.addInt(3, value, 0);
    }

    public static void addFifthShort(FlatBufferBuilder builder, short value) {
        builder.addShort(4, value, 0);
    }

    public static int finish(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}

/*
 * Writes a seven-slot FlatBuffers table of ints through two create overloads that differ only in
 * whether slot 6 is set.
 */
package com.amap.location.buffer.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class SevenIntTable extends Table {
    /**
     * All seven ints are added from slot 6 down to 0. A zero value equals the default and leaves
     * its slot out.
     */
    public static int create(FlatBufferBuilder builder, int firstInt, int secondInt, int thirdInt, int fourthInt, int fifthInt, int sixthInt, int seventhInt) {
        builder.startObject(7);
        addSeventhInt(builder, seventhInt);
        addSixthInt(builder, sixthInt);
        addFifthInt(builder, fifthInt);
        addFourthInt(builder, fourthInt);
        addThirdInt(builder, thirdInt);
        addSecondInt(builder, secondInt);
        addFirstInt(builder, firstInt);
        return finish(builder);
    }

    /**
     * Opens the same seven slots but never writes slot 6, so that slot is absent and reads back as
     * the default 0. Buffers from both overloads share one slot layout.
     */
    public static int create(FlatBufferBuilder builder, int firstInt, int secondInt, int thirdInt, int fourthInt, int fifthInt, int sixthInt) {
        builder.startObject(7);
        addSixthInt(builder, sixthInt);
        addFifthInt(builder, fifthInt);
        addFourthInt(builder, fourthInt);
        addThirdInt(builder, thirdInt);
        addSecondInt(builder, secondInt);
        addFirstInt(builder, firstInt);
        return finish(builder);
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

    public static void addFifthInt(FlatBufferBuilder builder, int value) {
        builder.addInt(4, value, 0);
    }

    public static void addSixthInt(FlatBufferBuilder builder, int value) {
        builder.addInt(5, value, 0);
    }

    public static void addSeventhInt(FlatBufferBuilder builder, int value) {
        builder.addInt(6, value, 0);
    }

    public static void addFirstInt(FlatBufferBuilder builder, int value) {
        builder.addInt(0, value, 0);
    }

    /**
     * Must be called once for each startObject. It writes or reuses a vtable for the slots added
     * and returns the table's offset.
     */
    public static int finish(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}

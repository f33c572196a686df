/*
 * Writes a FlatBuffers table of nine int slots, numbered 0 to 8, in a single create call. Each add
 * method writes one slot and skips it when the value is 0.
 */
package com.amap.location.buffer.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class EightIntFieldTable extends Table {
    /**
     * startObject(9) sets the slot count, so every slot index used below must be less than nine.
     * Slots are added from 8 down to 0. All are ints of the same width, so this order changes only
     * the layout, not the padding. A value of 0 equals the default and leaves its slot absent, so
     * it reads back as that default.
     */
    public static int create(FlatBufferBuilder builder, int firstInt, int secondInt, int thirdInt, int fourthInt, int fifthInt, int sixthInt, int seventhInt, int eighthInt, int ninthInt) {
        builder.startObject(9);
        addNinthInt(builder, ninthInt);
        addEighthInt(builder, eighthInt);
        addSeventhInt(builder, seventhInt);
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

    public static void addEighthInt(FlatBufferBuilder builder, int value) {
        builder.addInt(7, value, 0);
    }

    public static void addNinthInt(FlatBufferBuilder builder, int value) {
        builder.addInt(8, value, 0);
    }

    public static void addFirstInt(FlatBufferBuilder builder, int value) {
        builder.addInt(0, value, 0);
    }

    /**
     * Closes the table opened by startObject and returns its offset, for use as a reference in a
     * parent object or as the buffer root.
     */
    public static int finish(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}

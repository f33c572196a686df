/*
 * Writes one of two int tables: a nine-slot form that sets only slots 2, 3, 4 and 8, and a
 * ten-slot form that sets slots 0 to 9. Each add method writes one int slot and skips it when the
 * value is 0. Slots the short form never sets read back as the default.
 */
package com.amap.location.buffer.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class NineFieldIntTable extends Table {
    /**
     * startObject(9) opens slots 0 to 8 only, so slot 9 cannot be used in this form, and slots 0,
     * 1, 5, 6 and 7 stay absent. Values go in as slots 4, 3, 2 and then 8; all are ints, so this
     * order changes layout, not padding.
     */
    public static int create(FlatBufferBuilder builder, int thirdInt, int fourthInt, int fifthInt, int ninthInt) {
        builder.startObject(9);
        addFifthInt(builder, fifthInt);
        addFourthInt(builder, fourthInt);
        addThirdInt(builder, thirdInt);
        addNinthInt(builder, ninthInt);
        return finish(builder);
    }

    /**
     * Ten slots are opened so that the tenth int can use slot 9. Values are added from slot 9 down
     * to 0.
     */
    public static int create(FlatBufferBuilder builder, int firstInt, int secondInt, int thirdInt, int fourthInt, int fifthInt, int sixthInt, int seventhInt, int eighthInt, int ninthInt, int tenthInt) {
        builder.startObject(10);
        addTenthInt(builder, tenthInt);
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

    public static void addFirstInt(FlatBufferBuilder builder, int value) {
        builder.addInt(0, value, 0);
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

    /**
     * Valid only inside a table opened with at least ten slots; the nine-slot create never calls
     * it.
     */
    public static void addTenthInt(FlatBufferBuilder builder, int value) {
        builder.addInt(9, value, 0);
    }

    public static int finish(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}

/*
 * Writes a ten-slot FlatBuffers table of two longs, five ints, two shorts and a byte, through two
 * create overloads that differ only in slot 9.
 */
package com.amap.location.buffer.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class TenFieldLongTable extends Table {
    /**
     * Fields go in widest first: the longs, then the ints from slot 6 down to 2, then the shorts
     * in slots 9 and 7, and the byte last. This way each value lands aligned with little padding.
     * Zero values equal their defaults and are omitted; for example, a firstLong of 0 leaves slot
     * 0 absent.
     */
    public static int create(FlatBufferBuilder builder, long firstLong, long secondLong, int thirdInt, int fourthInt, int fifthInt, int sixthInt, int seventhInt, short eighthShort, byte ninthByte, short tenthShort) {
        builder.startObject(10);
        addSecondLong(builder, secondLong);
        addFirstLong(builder, firstLong);
        addSeventhInt(builder, seventhInt);
        addSixthInt(builder, sixthInt);
        addFifthInt(builder, fifthInt);
        addFourthInt(builder, fourthInt);
        addThirdInt(builder, thirdInt);
        addTenthShort(builder, tenthShort);
        addEighthShort(builder, eighthShort);
        addNinthByte(builder, ninthByte);
        return finish(builder);
    }

    /**
     * Same order as the full form, but tenthShort is never added. Slot 9 stays absent and reads as
     * 0, while the layout of the other slots is unchanged.
     */
    public static int create(FlatBufferBuilder builder, long firstLong, long secondLong, int thirdInt, int fourthInt, int fifthInt, int sixthInt, int seventhInt, short eighthShort, byte ninthByte) {
        builder.startObject(10);
        addSecondLong(builder, secondLong);
        addFirstLong(builder, firstLong);
        addSeventhInt(builder, seventhInt);
        addSixthInt(builder, sixthInt);
        addFifthInt(builder, fifthInt);
        addFourthInt(builder, fourthInt);
        addThirdInt(builder, thirdInt);
        addEighthShort(builder, eighthShort);
        addNinthByte(builder, ninthByte);
        return finish(builder);
    }

    /**
     * The default here is 0L, so a long value of 0 is not stored and its slot stays absent.
     */
    public static void addFirstLong(FlatBufferBuilder builder, long value) {
        builder.addLong(0, value, 0L);
    }

    public static void addSecondLong(FlatBufferBuilder builder, long value) {
        builder.addLong(1, value, 0L);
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

    public static void addEighthShort(FlatBufferBuilder builder, short value) {
        builder.addShort(7, value, 0);
    }

    public static void addNinthByte(FlatBufferBuilder builder, byte value) {
        builder.addByte(8, value, 0);
    }

    /**
     * Only the ten-argument create fills this slot; the nine-argument form leaves it out.
     */
    public static void addTenthShort(FlatBufferBuilder builder, short value) {
        builder.addShort(9, value, 0);
    }

    public static int finish(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}

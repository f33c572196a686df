/*
 * Writes a six-slot FlatBuffers table with four bytes and a short.
 */
package com.amap.location.buffer.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class SixFieldByteTable extends Table {
    /**
     * Slot 5 is opened by startObject(6) but never written, so it is always absent. The short in
     * slot 3 goes in first, then the bytes from slot 4 down to 0. Zero values are omitted as
     * defaults.
     */
    public static int create(FlatBufferBuilder builder, byte firstByte, byte secondByte, byte thirdByte, short fourthShort, byte fifthByte) {
        builder.startObject(6);
        addFourthShort(builder, fourthShort);
        addFifthByte(builder, fifthByte);
        addThirdByte(builder, thirdByte);
        addSecondByte(builder, secondByte);
        addFirstByte(builder, firstByte);
        return finish(builder);
    }

    public static void addSecondByte(FlatBufferBuilder builder, byte value) {
        builder.addByte(1, value, 0);
    }

    public static void addThirdByte(FlatBufferBuilder builder, byte value) {
        builder.addByte(2, value, 0);
    }

    public static void addFifthByte(FlatBufferBuilder builder, byte value) {
        builder.addByte(4, value, 0);
    }

    public static void addFirstByte(FlatBufferBuilder builder, byte value) {
        builder.addByte(0, value, 0);
    }

    public static void addFourthShort(FlatBufferBuilder builder, short value) {
        builder.addShort(3, value, 0);
    }

    public static int finish(FlatBufferBuilder builder) {
        return builder.endObject();
    }
}

package com.amap.api.col._3sl;

import java.nio.ByteBuffer;

/**
 * FlatBuffers' builder under the name the schema tables use. startObject and endObject are the
 * older names of startTable and endTable.
 */
public class FlatBufferBuilder extends com.google.flatbuffers.FlatBufferBuilder {
    public FlatBufferBuilder(ByteBuffer buffer) {
        super(buffer);
    }

    public void startObject(int numFields) {
        startTable(numFields);
    }

    public int endObject() {
        return endTable();
    }
}

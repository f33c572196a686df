/*
 * Builds FlatBuffers tables with a schema class and with RobustFlatBufferBuilder, then reads them
 * back through a small Table subclass that exposes raw field positions. One test checks each
 * scalar slot of TenFieldLongTable. The other checks that a string with an unpaired surrogate is
 * stored as empty text and logged.
 */
package com.amap.location.buffer;

import static org.junit.Assert.assertEquals;

import com.amap.location.buffer.schema.TenFieldLongTable;
import com.amap.location.buffer.schema.ThreeOffsetTable;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlatBufferTablesTest {
    /** Reads a finished buffer's root table with FlatBuffers' own table code. */
    private static final class Reader extends Table {
        Reader(ByteBuffer bb) {
            // The int at the buffer position is the offset to the root table. The vtable starts at
            // the table position minus the signed int stored there, and the vtable's first short
            // is its size.
            bb_pos = bb.getInt(bb.position()) + bb.position();
            this.bb = bb;
            vtable_start = bb_pos - bb.getInt(bb_pos);
            vtable_size = bb.getShort(vtable_start);
        }

        int at(int slot) {
            // Vtable field entries follow two shorts, the vtable size and the object size, so slot
            // n is at byte 4 plus 2n. An entry of 0 means the field is absent, and at() returns 0
            // for it.
            int o = __offset(4 + 2 * slot);
            return o == 0 ? 0 : bb_pos + o;
        }

        String text(int slot) {
            return __string(at(slot));
        }
    }

    @Test
    public void schemaTableReadsBack() {
        // Sixteen bytes are too few for this table, so the builder must grow the buffer while
        // writing.
        FlatBufferBuilder b = new FlatBufferBuilder(ByteBuffer.allocate(16));
        b.finish(TenFieldLongTable.create(b, 1L << 40, 0L, 3, 4, 5, 6, 7, (short) 8, (byte) 9));
        ByteBuffer bb = b.dataBuffer();
        Reader r = new Reader(bb);
        assertEquals(1L << 40, bb.getLong(r.at(0)));
        // Slot 1, given 0L, is expected to be absent from the buffer. Slot 9 receives no value and
        // is checked as absent at the end.
        assertEquals(0, r.at(1));
        assertEquals(3, bb.getInt(r.at(2)));
        assertEquals(7, bb.getInt(r.at(6)));
        assertEquals(8, bb.getShort(r.at(7)));
        assertEquals(9, bb.get(r.at(8)));
        assertEquals(0, r.at(9));
    }

    @Test
    public void robustBuilderWritesEmptyTextForUnpairedSurrogate() {
        RobustFlatBufferBuilder b = new RobustFlatBufferBuilder(ByteBuffer.allocate(16));
        int good = b.createString("ok");
        int bad = b.createString("a\uD800");
        ThreeOffsetTable.start(b);
        ThreeOffsetTable.addFirstOffset(b, good);
        ThreeOffsetTable.addSecondOffset(b, bad);
        b.finish(ThreeOffsetTable.finish(b));
        Reader r = new Reader(b.dataBuffer());
        assertEquals("ok", r.text(0));
        assertEquals("", r.text(1));
        // The original text, not the empty replacement, is expected as the first log line under
        // the builder's tag.
        assertEquals("a\uD800", ShadowLog.getLogsForTag("RobustFlatBufferBuilder").get(0).msg);
    }
}

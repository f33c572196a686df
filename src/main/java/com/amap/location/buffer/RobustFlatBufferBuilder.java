/*
 * Extends the FlatBuffers builder so that a string that fails to encode is logged and replaced by
 * an empty string instead of ending the build.
 */
package com.amap.location.buffer;

import com.amap.location.support.log.ALLog;
import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;

public class RobustFlatBufferBuilder extends FlatBufferBuilder {
    RobustFlatBufferBuilder(ByteBuffer buffer) {
        super(buffer);
    }

    @Override
    public int createString(CharSequence str) {
        try {
            return super.createString(str);
        } catch (Throwable throwable) {
            // The failing input is logged as text, with the word null standing in for a null
            // argument.
            String content;
            if (str == null) {
                content = "null";
            } else {
                content = str.toString();
            }
            ALLog.e("RobustFlatBufferBuilder", content, throwable);
            // This fallback call is not guarded, so any exception it throws reaches the caller.
            return super.createString("");
        }
    }
}

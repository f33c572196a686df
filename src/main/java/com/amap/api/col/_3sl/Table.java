package com.amap.api.col._3sl;

/**
 * FlatBuffers' table under the name the schema tables extend.
 */
public class Table extends com.google.flatbuffers.Table {
}

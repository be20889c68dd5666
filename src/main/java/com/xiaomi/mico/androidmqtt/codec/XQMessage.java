package com.xiaomi.mico.androidmqtt.codec;

/**
 * XQ message interface.
 */
public interface XQMessage {
  OpCode getOpCode();
}

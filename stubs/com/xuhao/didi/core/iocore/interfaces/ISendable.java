// A stand-in for the OkSocket client library (com.xuhao.didi, not served): not the real thing.
package com.xuhao.didi.core.iocore.interfaces;

/**
 * Something that can be sent: parse() gives the whole frame, 4-byte big-endian body length then the body.
 */
public interface ISendable {
    byte[] parse();
}

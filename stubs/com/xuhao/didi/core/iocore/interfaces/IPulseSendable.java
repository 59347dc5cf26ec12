// A stand-in for the OkSocket client library (com.xuhao.didi, not served): not the real thing.
package com.xuhao.didi.core.iocore.interfaces;

/**
 * A heartbeat frame, sent by the PulseManager.
 */
public interface IPulseSendable extends ISendable {
}

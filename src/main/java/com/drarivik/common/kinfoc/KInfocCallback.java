/*
 * Receives the outcome of one posted packet; on success it also gets the time value parsed from
 * the server's reply.
 */
package com.drarivik.common.kinfoc;

public interface KInfocCallback {
    void onSuccess(long serverTime, KInfocPacket packet);

    void onFailure(KInfocPacket packet);
}

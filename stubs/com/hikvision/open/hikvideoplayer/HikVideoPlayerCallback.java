/*
 * Stand-in for the Hikvision player SDK's status callback: how a player reports the outcome of a
 * start, a seek, or a stream that breaks off.
 */
package com.hikvision.open.hikvideoplayer;

public interface HikVideoPlayerCallback {

    void onPlayerStatus(Status status, int errorCode);

    enum Status {
        SUCCESS, FAILED, EXCEPTION
    }
}

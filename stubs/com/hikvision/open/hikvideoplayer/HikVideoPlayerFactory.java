/*
 * Stand-in for the Hikvision player SDK's entry point: sets the library up and hands out players.
 */
package com.hikvision.open.hikvideoplayer;

public class HikVideoPlayerFactory {

    public static boolean initLib(String options, boolean debug) {
        return true;
    }

    public static HikVideoPlayer provideHikVideoPlayer() {
        return new HikVideoPlayer();
    }
}

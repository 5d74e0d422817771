/*
 * Stand-in for the CMSV6 client's talk (two-way audio with a device's channel).
 */
package net.babelstar.common.play;

import android.text.TextUtils;

public class Talkback {
    private boolean talking;

    public boolean startTalkback(String devIdno, int channel) {
        talking = !TextUtils.isEmpty(devIdno);
        return talking;
    }

    /** Answers whether a talk was open. */
    public boolean stopTalkback() {
        boolean was = talking;
        talking = false;
        return was;
    }
}

// Stand-in for PLDroid short video's PLMicrophoneSetting (com.qiniu.pili.droid.shortvideo). The
// stand-in recorder never records, so the setting has nothing to apply to.
package com.qiniu.pili.droid.shortvideo;

public class PLMicrophoneSetting {

    public PLMicrophoneSetting setChannelConfig(int channelConfig) {
        return this;
    }
}

// Stand-in for PLDroid short video's PLAudioEncodeSetting (com.qiniu.pili.droid.shortvideo). The
// stand-in recorder never encodes, so the settings have nothing to apply to.
package com.qiniu.pili.droid.shortvideo;

public class PLAudioEncodeSetting {

    public PLAudioEncodeSetting setHWCodecEnabled(boolean enabled) {
        return this;
    }

    public PLAudioEncodeSetting setChannels(int channels) {
        return this;
    }
}

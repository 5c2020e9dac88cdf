// Stand-in for iFlytek's SpeechRecognizer (com.iflytek.cloud). There is no speech engine here:
// the recogniser object is created and takes its parameters, but startListening answers the
// listener with onError(ERROR_COMPONENT_NOT_INSTALLED). Callbacks come on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SpeechRecognizer(InitListener listener) {
        if (listener != null) {
            handler.post(() -> listener.onInit(ErrorCode.SUCCESS));
        }
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer(listener);
    }

    /** Nothing reads the parameters without an engine. */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(RecognizerListener listener) {
        if (listener != null) {
            handler.post(() -> listener.onError(new SpeechError(ErrorCode.ERROR_COMPONENT_NOT_INSTALLED)));
        }
        return ErrorCode.ERROR_COMPONENT_NOT_INSTALLED;
    }

    public void stopListening() {
    }
}

// Stand-in for iFlytek's InitListener (com.iflytek.cloud): reports the end of a recogniser's init.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}

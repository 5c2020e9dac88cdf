/*
 * Implements Callback with an empty onNotify, so notifying this module has no effect.
 */
package com.zero.xbzx.module.certification;

import com.zero.xbzx.common.callback.Callback;

public class CertificationModule implements Callback {
    @Override
    public void onNotify() {
    }
}

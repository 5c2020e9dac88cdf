package com.zero.xbzx.testing;

import com.zero.xbzx.stub.BackendStub;

/**
 * One backend stand-in per test run, on a free port of 127.0.0.1; the app is pointed at it before
 * it makes its first call.
 */
public final class Backend {
    private static BackendStub stub;

    private Backend() {
    }

    public static synchronized BackendStub get() {
        if (stub == null) {
            try {
                stub = new BackendStub().start().useForApp();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return stub;
    }
}

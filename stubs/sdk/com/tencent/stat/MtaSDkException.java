// Stand-in for Tencent MTA's MtaSDkException (com.tencent.stat): MTA could not start.
package com.tencent.stat;

public class MtaSDkException extends Exception {
    public MtaSDkException(String message) {
        super(message);
    }
}

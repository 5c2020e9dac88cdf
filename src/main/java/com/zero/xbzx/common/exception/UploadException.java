package com.zero.xbzx.common.exception;

/**
 * A failed file upload; the message is the upload service's error text.
 */
public class UploadException extends Exception {

    public UploadException(String message) {
        super(message);
    }
}

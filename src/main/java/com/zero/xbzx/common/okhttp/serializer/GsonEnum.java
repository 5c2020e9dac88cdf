package com.zero.xbzx.common.okhttp.serializer;

/**
 * An enum that GsonCreator's Gson writes as its int code. A code with no constant reads as
 * getDefault().
 */
public interface GsonEnum<E> {

    int code();

    E getDefault();
}

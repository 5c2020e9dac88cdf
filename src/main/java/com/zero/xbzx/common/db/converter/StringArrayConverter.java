package com.zero.xbzx.common.db.converter;

import com.zero.xbzx.common.okhttp.GsonCreator;

/**
 * Stores a String[] in one TEXT column as a JSON array, so elements may contain any character.
 */
public class StringArrayConverter {

    public String toDatabaseValue(String[] values) {
        return values == null ? null : GsonCreator.getGson().toJson(values);
    }

    public String[] toEntityProperty(String databaseValue) {
        return databaseValue == null ? null : GsonCreator.getGson().fromJson(databaseValue, String[].class);
    }
}

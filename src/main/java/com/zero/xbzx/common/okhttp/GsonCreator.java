/*
 * Builds one Gson for the app with a factory that intercepts enums implementing GsonEnum. Each
 * such enum gets an adapter that writes a constant as its int code, and reads a number back by
 * searching the constants for that code. All other types fall through to Gson's default handling.
 */
package com.zero.xbzx.common.okhttp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zero.xbzx.common.okhttp.serializer.GsonEnum;

import java.io.IOException;

/**
 * The app's shared Gson. GsonEnum enums are written as their int code and read back from it.
 */
public class GsonCreator {
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(new GsonEnumFactory())
            .create();

    public static Gson getGson() {
        return gson;
    }

    private static class GsonEnumFactory implements TypeAdapterFactory {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> raw = type.getRawType();
            // Returning null tells Gson this factory does not handle the type, so Gson tries its
            // other adapters.
            if (!raw.isEnum() || !GsonEnum.class.isAssignableFrom(raw)) {
                return null;
            }
            return (TypeAdapter<T>) new GsonEnumAdapter((GsonEnum[]) raw.getEnumConstants());
        }
    }

    private static class GsonEnumAdapter<E extends GsonEnum<E>> extends TypeAdapter<E> {
        private final E[] constants;

        GsonEnumAdapter(E[] constants) {
            this.constants = constants;
        }

        @Override
        public void write(JsonWriter out, E value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.code());
            }
        }

        @Override
        public E read(JsonReader in) throws IOException {
            // A JSON null maps to a null field instead of the fallback constant.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            int code = in.nextInt();
            for (E constant : constants) {
                if (constant.code() == code) {
                    return constant;
                }
            }
            // No constant matched, so the enum's fallback is used: for ResultCode a code of 500
            // reads as Undefine, while 401 would have matched Unauthorized above.
            return constants[0].getDefault();
        }
    }
}

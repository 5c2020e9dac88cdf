package com.transitionseverywhere.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflective access to hidden View members. A member that cannot be found is null, and reading,
 * writing or invoking a null member (or one that throws) falls back to the default or does nothing.
 */
public class ReflectionUtils {

    public static Field getPrivateField(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Exception ignored) {
            return null;
        }
    }

    public static Method getPrivateMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            Method method = clazz.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Exception ignored) {
            return null;
        }
    }

    public static Object getFieldValue(Object target, Object defaultValue, Field field) {
        try {
            return field.get(target);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    public static void setFieldValue(Object target, Field field, Object value) {
        try {
            field.set(target, value);
        } catch (Exception ignored) {
        }
    }

    public static Object invoke(Object target, Object defaultValue, Method method, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }
}

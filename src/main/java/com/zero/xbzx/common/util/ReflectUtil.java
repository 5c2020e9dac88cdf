package com.zero.xbzx.common.util;

import java.lang.reflect.Method;

/**
 * Reflection helpers for optional libraries that are looked up by name.
 */
public class ReflectUtil {

    /**
     * The public method, or null if the class has none with that name and parameter types.
     */
    public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        try {
            return cls.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public static Object invoke(Method method, Object target, Object... args) throws ReflectiveOperationException {
        return method.invoke(target, args);
    }

    public static Object newInstance(Class<?> cls) throws ReflectiveOperationException {
        return cls.getDeclaredConstructor().newInstance();
    }
}

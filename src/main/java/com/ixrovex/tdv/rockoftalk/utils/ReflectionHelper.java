package com.ixrovex.tdv.rockoftalk.utils;

import java.lang.reflect.Method;

/**
 * Looks up methods by reflection, for calls that may be missing on the running Android version.
 */
public class ReflectionHelper {

    /**
     * The public method of cls (or of a superclass) with this name and these parameter types.
     */
    public static Method getMethod(Class<?> cls, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        return cls.getMethod(name, parameterTypes);
    }
}

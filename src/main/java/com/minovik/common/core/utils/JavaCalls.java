/*
 * Invokes a method by name through reflection, whatever its visibility.
 */
package com.minovik.common.core.utils;

import java.lang.reflect.Method;

/**
 * Calls methods that the SDK hides, by reflection.
 */
public class JavaCalls {

    /**
     * Calls the named method of target (its class or a superclass, any visibility) that takes
     * args; failures come back as a RuntimeException.
     */
    public static Object callMethod(Object target, String name, Object... args) {
        // Searches the runtime class first, then each superclass, and calls the first declared
        // method whose name and arguments fit.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException(new NoSuchMethodException(name));
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        // The argument count must match exactly; a varargs target is not expanded.
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            // A null argument fits any parameter type. There is no widening between types, so a
            // Long does not match an int parameter. Example: an Integer 5 matches int, because int
            // boxes to Integer.
            if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == long.class) return Long.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == float.class) return Float.class;
        if (primitive == double.class) return Double.class;
        if (primitive == short.class) return Short.class;
        if (primitive == byte.class) return Byte.class;
        // All other primitive parameter types have been ruled out by this point, so only char
        // remains.
        return Character.class;
    }
}

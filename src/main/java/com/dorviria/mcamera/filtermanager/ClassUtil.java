package com.dorviria.mcamera.filtermanager;

/** Reflection helpers of the preset loader. */
public class ClassUtil {
    /** The parameter type a setter takes for a value: the primitive type of a boxed value. */
    public static Class<?> getUsefulClass(Object value) {
        if (value instanceof Float) {
            return float.class;
        } else if (value instanceof Integer) {
            return int.class;
        } else if (value instanceof Double) {
            return double.class;
        } else if (value instanceof Long) {
            return long.class;
        } else if (value instanceof Boolean) {
            return boolean.class;
        } else if (value instanceof Short) {
            return short.class;
        } else if (value instanceof Byte) {
            return byte.class;
        } else if (value instanceof Character) {
            return char.class;
        }
        return value == null ? Object.class : value.getClass();
    }
}

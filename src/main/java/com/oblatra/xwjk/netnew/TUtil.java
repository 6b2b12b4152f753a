/*
 * Reads a generic superclass's type arguments at run time, for classes such as new Base<User>(){}.
 */
package com.oblatra.xwjk.netnew;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 取对象泛型父类的类型参数
 */
public class TUtil {

    /** o 的父类的第 index 个类型参数（Class）；拿不到时返回 null */
    @SuppressWarnings("unchecked")
    public static <T> T getClass(Object o, int index) {
        // Only the direct superclass is checked, so a class two levels below the generic base
        // returns null.
        Type type = o.getClass().getGenericSuperclass();
        if (!(type instanceof ParameterizedType))
            return null;
        Type[] args = ((ParameterizedType) type).getActualTypeArguments();
        if (index >= args.length)
            return null;
        Type arg = args[index];
        // A generic argument reduces to its raw class, e.g. Base<List<X>> at index 0 gives
        // List.class. A type variable is not a Class, so it gives null. index must not be
        // negative.
        if (arg instanceof ParameterizedType)
            arg = ((ParameterizedType) arg).getRawType();
        return arg instanceof Class ? (T) arg : null;
    }
}

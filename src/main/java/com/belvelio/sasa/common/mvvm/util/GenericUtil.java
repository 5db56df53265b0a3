package com.belvelio.sasa.common.mvvm.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads the type arguments a class gives its generic superclass, e.g. the view model class of
 * {@code class X extends AbsLifecycleActivity<XViewModel>}.
 */
public class GenericUtil {

    /**
     * The index-th type argument of the nearest parameterized superclass of obj's class, as a
     * Class; null when there is none.
     */
    public static Type getTypeArgument(Object obj, int index) {
        return getGenericClass(obj, index);
    }

    public static Class<?> getGenericClass(Object obj, int index) {
        Class<?> cls = obj.getClass();
        while (cls != null && cls != Object.class) {
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                if (index < args.length) {
                    Type arg = args[index];
                    if (arg instanceof Class) return (Class<?>) arg;
                    if (arg instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) arg).getRawType();
                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    /** A new instance of that type argument, made with its no-argument constructor; null if it can't be made. */
    public static Object newInstance(Object obj, int index) {
        Class<?> cls = getGenericClass(obj, index);
        if (cls == null) return null;
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}

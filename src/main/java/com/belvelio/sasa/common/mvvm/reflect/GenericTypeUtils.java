package com.belvelio.sasa.common.mvvm.reflect;

import com.belvelio.sasa.common.mvvm.util.GenericUtil;

/**
 * Type argument lookup for generic base classes (see GenericUtil).
 */
public class GenericTypeUtils {

    /** The index-th type argument of obj's nearest parameterized superclass; null if none. */
    public static Class<?> getGenericClass(Object obj, int index) {
        return GenericUtil.getGenericClass(obj, index);
    }
}

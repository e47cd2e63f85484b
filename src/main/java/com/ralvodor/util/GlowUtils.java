package com.ralvodor.util;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Calls hidden members of framework classes, such as RecyclerView's invalidateGlows, which
 * resets the over-scroll glow. Lookups are cached, because callers may run on every draw.
 */
public class GlowUtils {

    private static final HashMap<String, Method> METHODS = new HashMap<>();

    /**
     * Calls the no-argument method methodName, declared by className, on target. Returns false
     * when the class or method does not exist or the call throws.
     */
    public static boolean invokeViaReflection(String className, String methodName, Object target) {
        String key = className + "#" + methodName;
        Method method;
        synchronized (METHODS) {
            if (METHODS.containsKey(key)) {
                method = METHODS.get(key);
            } else {
                method = findMethod(className, methodName);
                METHODS.put(key, method);
            }
        }
        if (method == null) {
            return false;
        }
        try {
            method.invoke(target);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Method findMethod(String className, String methodName) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            LogUtil.debug("no method " + className + "." + methodName);
            return null;
        }
    }
}

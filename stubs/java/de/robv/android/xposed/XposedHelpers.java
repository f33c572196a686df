// A stand-in of the Xposed API (de.robv.android.xposed), not the real one: just the members this
// app calls. It looks the hooked method up for real, so a wrong name fails as it would on a device,
// and keeps the hook in `hooked`; it changes nothing in a JVM.
package de.robv.android.xposed;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class XposedHelpers {
    /** Every hooked method with its replacement, as the host would keep them. */
    public static final Map<Method, XC_MethodReplacement> hooked = new ConcurrentHashMap<>();

    /** The last argument is the replacement; those before it are parameter types or their names. */
    public static void findAndHookMethod(String className, ClassLoader classLoader, String methodName,
            Object... parameterTypesAndCallback) {
        int count = parameterTypesAndCallback.length - 1;
        Class<?>[] types = new Class<?>[count];
        try {
            for (int i = 0; i < count; i++)
                types[i] = parameterTypesAndCallback[i] instanceof Class
                        ? (Class<?>) parameterTypesAndCallback[i]
                        : Class.forName((String) parameterTypesAndCallback[i], false, classLoader);
            Method method = Class.forName(className, false, classLoader).getDeclaredMethod(methodName, types);
            hooked.put(method, (XC_MethodReplacement) parameterTypesAndCallback[count]);
        } catch (ReflectiveOperationException failure) {
            // The host reports a missing class or method with an Error as well.
            throw new NoSuchMethodError(failure.toString());
        }
    }

    private XposedHelpers() {
    }
}

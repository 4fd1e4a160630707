// Stand-in for the Xposed framework's XposedBridge, which no reachable registry serves; the
// framework that loads the module supplies the real one on a device. It keeps the hooks that are
// installed, and callHooked lets whoever plays the hooked program run a member through them.
package de.robv.android.xposed;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class XposedBridge {
    private static final Map<Member, List<XC_MethodHook>> hooks = new LinkedHashMap<>();

    private XposedBridge() {
    }

    public static void log(String text) {
        Log.i("Xposed", text);
    }

    public static void log(Throwable t) {
        Log.e("Xposed", Log.getStackTraceString(t));
    }

    /**
     * Hooking only records the callback: unlike Xposed, a plain call to the member still runs it
     * unchanged, and the hooks run only inside callHooked. The same callback may also be listed
     * twice, where Xposed keeps one.
     */
    public static synchronized XC_MethodHook.Unhook hookMethod(Member hookMethod, XC_MethodHook callback) {
        if (!(hookMethod instanceof Method) && !(hookMethod instanceof Constructor)) {
            throw new IllegalArgumentException("Only methods and constructors can be hooked: " + hookMethod);
        }
        hooks.computeIfAbsent(hookMethod, m -> new ArrayList<>()).add(callback);
        return callback.new Unhook(hookMethod);
    }

    public static Set<XC_MethodHook.Unhook> hookAllConstructors(Class<?> hookClass, XC_MethodHook callback) {
        Set<XC_MethodHook.Unhook> unhooks = new HashSet<>();
        for (Constructor<?> constructor : hookClass.getDeclaredConstructors()) {
            unhooks.add(hookMethod(constructor, callback));
        }
        return unhooks;
    }

    /** The members that carry hooks, in the order they were first hooked. */
    public static synchronized Set<Member> hookedMembers() {
        return new LinkedHashSet<>(hooks.keySet());
    }

    public static synchronized List<XC_MethodHook> hooksOf(Member member) {
        return new ArrayList<>(hooks.getOrDefault(member, new ArrayList<>()));
    }

    /** Forgets every hook, so that the next host starts clean. */
    public static synchronized void reset() {
        hooks.clear();
    }

    /**
     * Runs a member the way the framework does once it is hooked: the before hooks, then the
     * original unless one of them set a result, then the after hooks. A constructor's new object is
     * the thisObject of the after hooks and the result.
     */
    public static Object callHooked(Member member, Object thisObject, Object... args) throws Throwable {
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.method = member;
        param.thisObject = thisObject;
        // The framework hands a constructor's before hooks the allocated object; here a bare
        // instance stands in, whose additional fields pass to the constructed object.
        Object allocated = null;
        if (member instanceof Constructor && thisObject == null) {
            allocated = allocate(((Constructor<?>) member).getDeclaringClass());
            param.thisObject = allocated;
        }
        param.args = args;
        List<XC_MethodHook> callbacks = hooksOf(member);
        for (XC_MethodHook callback : callbacks) {
            callback.beforeHookedMethod(param);
            if (param.returnEarly) {
                break;
            }
        }
        if (!param.returnEarly) {
            param.result = invokeOriginalMethod(member, param.thisObject, param.args);
            if (member instanceof Constructor) {
                param.thisObject = param.result;
                if (allocated != null) {
                    XposedHelpers.moveAdditionalFields(allocated, param.result);
                }
            }
        }
        // Xposed runs the after hooks in reverse, and only for callbacks whose before hook ran;
        // here all of them run, in hook order.
        for (XC_MethodHook callback : callbacks) {
            callback.afterHookedMethod(param);
        }
        return param.result;
    }

    static Object allocate(Class<?> type) throws Exception {
        java.lang.reflect.Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        return ((sun.misc.Unsafe) field.get(null)).allocateInstance(type);
    }

    public static Object invokeOriginalMethod(Member method, Object thisObject, Object[] args) throws Throwable {
        try {
            if (method instanceof Constructor) {
                Constructor<?> constructor = (Constructor<?>) method;
                constructor.setAccessible(true);
                return constructor.newInstance(args);
            }
            Method m = (Method) method;
            m.setAccessible(true);
            return m.invoke(thisObject, args);
        } catch (InvocationTargetException e) {
            // Xposed's invokeOriginalMethod throws the InvocationTargetException itself; this stub
            // unwraps it to the cause.
            throw e.getCause();
        }
    }
}

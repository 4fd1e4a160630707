// Stand-in for the Xposed framework's XposedHelpers, which no reachable registry serves; the
// framework that loads the module supplies the real one on a device. The reflection is done for
// real, with only the members the module calls.
package de.robv.android.xposed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class XposedHelpers {
    private static final Map<Object, Map<String, Object>> additionalFields = new WeakHashMap<>();

    private XposedHelpers() {
    }

    public static final class ClassNotFoundError extends Error {
        public ClassNotFoundError(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Finds a class; a nested class may be named with dots, as in "Outer.Inner". */
    public static Class<?> findClass(String className, ClassLoader classLoader) {
        if (classLoader == null) {
            // Xposed uses the boot class loader for a null loader; this stub uses its own loader
            // instead.
            classLoader = XposedHelpers.class.getClassLoader();
        }
        String name = className;
        ClassNotFoundException first = null;
        while (true) {
            try {
                // Unlike Xposed's findClass, a primitive name such as int or an array name such as
                // String[] is not understood here and ends in ClassNotFoundError.
                return Class.forName(name, false, classLoader);
            } catch (ClassNotFoundException e) {
                if (first == null) {
                    first = e;
                }
                int dot = name.lastIndexOf('.');
                if (dot < 0) {
                    throw new ClassNotFoundError(className, first);
                }
                name = name.substring(0, dot) + '$' + name.substring(dot + 1);
            }
        }
    }

    public static Class<?> findClassIfExists(String className, ClassLoader classLoader) {
        try {
            return findClass(className, classLoader);
        } catch (ClassNotFoundError e) {
            return null;
        }
    }

    private static Class<?>[] parameterTypes(ClassLoader classLoader, Object... types) {
        Class<?>[] classes = new Class<?>[types.length];
        for (int i = 0; i < types.length; i++) {
            Object type = types[i];
            if (type instanceof Class) {
                classes[i] = (Class<?>) type;
            } else if (type instanceof String) {
                classes[i] = findClass((String) type, classLoader);
            } else {
                throw new ClassNotFoundError("parameter type must be a class or a class name: " + type, null);
            }
        }
        return classes;
    }

    public static Method findMethodExact(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(clazz.getName() + '#' + methodName);
        }
    }

    public static Method findMethodExactIfExists(Class<?> clazz, String methodName, Object... parameterTypes) {
        try {
            return findMethodExact(clazz, methodName, parameterTypes(clazz.getClassLoader(), parameterTypes));
        } catch (ClassNotFoundError | NoSuchMethodError e) {
            return null;
        }
    }

    public static Method findMethodExactIfExists(String className, ClassLoader classLoader, String methodName, Object... parameterTypes) {
        Class<?> clazz = findClassIfExists(className, classLoader);
        return clazz == null ? null : findMethodExactIfExists(clazz, methodName, parameterTypes);
    }

    private static XC_MethodHook callbackOf(Object[] typesAndCallback) {
        if (typesAndCallback.length == 0 || !(typesAndCallback[typesAndCallback.length - 1] instanceof XC_MethodHook)) {
            throw new IllegalArgumentException("no callback defined");
        }
        return (XC_MethodHook) typesAndCallback[typesAndCallback.length - 1];
    }

    private static Object[] typesOf(Object[] typesAndCallback) {
        Object[] types = new Object[typesAndCallback.length - 1];
        System.arraycopy(typesAndCallback, 0, types, 0, types.length);
        return types;
    }

    public static XC_MethodHook.Unhook findAndHookMethod(Class<?> clazz, String methodName, Object... parameterTypesAndCallback) {
        XC_MethodHook callback = callbackOf(parameterTypesAndCallback);
        Class<?>[] types = parameterTypes(clazz.getClassLoader(), typesOf(parameterTypesAndCallback));
        return XposedBridge.hookMethod(findMethodExact(clazz, methodName, types), callback);
    }

    public static XC_MethodHook.Unhook findAndHookMethod(String className, ClassLoader classLoader, String methodName, Object... parameterTypesAndCallback) {
        return findAndHookMethod(findClass(className, classLoader), methodName, parameterTypesAndCallback);
    }

    public static XC_MethodHook.Unhook findAndHookConstructor(Class<?> clazz, Object... parameterTypesAndCallback) {
        XC_MethodHook callback = callbackOf(parameterTypesAndCallback);
        Class<?>[] types = parameterTypes(clazz.getClassLoader(), typesOf(parameterTypesAndCallback));
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor(types);
            constructor.setAccessible(true);
            return XposedBridge.hookMethod(constructor, callback);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(clazz.getName() + "#<init>");
        }
    }

    /** Looks for the field in the class and then in its superclasses. */
    public static Field findFieldIfExists(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private static Field findField(Class<?> clazz, String fieldName) {
        Field field = findFieldIfExists(clazz, fieldName);
        if (field == null) {
            throw new NoSuchFieldError(clazz.getName() + '#' + fieldName);
        }
        return field;
    }

    private static boolean accepts(Class<?> type, Object arg) {
        if (arg == null) {
            return !type.isPrimitive();
        }
        if (type.isPrimitive()) {
            // A primitive parameter takes only its own wrapper, so an Integer does not fit a long,
            // which Xposed's matching accepts by widening.
            Object boxed = java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0);
            return boxed.getClass().isInstance(arg);
        }
        return type.isInstance(arg);
    }

    /** Calls the first method of that name, in the class or above it, whose parameters take the arguments. */
    public static Object callMethod(Object obj, String methodName, Object... args) {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            // The first match in getDeclaredMethods order wins, and that order is unspecified;
            // Xposed picks the most specific match among overloads.
            for (Method method : c.getDeclaredMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (!method.getName().equals(methodName) || types.length != args.length) {
                    continue;
                }
                boolean match = true;
                for (int i = 0; i < types.length && match; i++) {
                    match = accepts(types[i], args[i]);
                }
                if (match) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(obj, args);
                    } catch (IllegalAccessException e) {
                        throw new IllegalAccessError(e.getMessage());
                    } catch (InvocationTargetException e) {
                        // Xposed wraps the target's exception in InvocationTargetError; here an
                        // unchecked one is rethrown as it is and a checked one is wrapped in
                        // RuntimeException.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    }
                }
            }
        }
        throw new NoSuchMethodError(obj.getClass().getName() + '#' + methodName);
    }

    private static Object get(Object obj, Class<?> clazz, String fieldName) {
        try {
            return findField(clazz, fieldName).get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    private static void set(Object obj, Class<?> clazz, String fieldName, Object value) {
        try {
            findField(clazz, fieldName).set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    public static Object getObjectField(Object obj, String fieldName) {
        return get(obj, obj.getClass(), fieldName);
    }

    public static void setObjectField(Object obj, String fieldName, Object value) {
        set(obj, obj.getClass(), fieldName, value);
    }

    public static int getIntField(Object obj, String fieldName) {
        // The cast needs an int field, so a short, byte or char field fails with
        // ClassCastException where Xposed's getInt widens it; getFloatField and getStaticIntField
        // behave the same way.
        return (Integer) getObjectField(obj, fieldName);
    }

    public static void setIntField(Object obj, String fieldName, int value) {
        setObjectField(obj, fieldName, value);
    }

    public static void setLongField(Object obj, String fieldName, long value) {
        setObjectField(obj, fieldName, value);
    }

    public static float getFloatField(Object obj, String fieldName) {
        return (Float) getObjectField(obj, fieldName);
    }

    public static void setFloatField(Object obj, String fieldName, float value) {
        setObjectField(obj, fieldName, value);
    }

    public static boolean getBooleanField(Object obj, String fieldName) {
        return (Boolean) getObjectField(obj, fieldName);
    }

    public static int getStaticIntField(Class<?> clazz, String fieldName) {
        return (Integer) get(null, clazz, fieldName);
    }

    public static void setStaticBooleanField(Class<?> clazz, String fieldName, boolean value) {
        set(null, clazz, fieldName, value);
    }

    public static Object getSurroundingThis(Object obj) {
        return getObjectField(obj, "this$0");
    }

    static void moveAdditionalFields(Object from, Object to) {
        synchronized (additionalFields) {
            Map<String, Object> fields = additionalFields.remove(from);
            if (fields != null) {
                additionalFields.computeIfAbsent(to, o -> new HashMap<>()).putAll(fields);
            }
        }
    }

    public static Object getAdditionalInstanceField(Object obj, String key) {
        synchronized (additionalFields) {
            Map<String, Object> fields = additionalFields.get(obj);
            return fields == null ? null : fields.get(key);
        }
    }

    public static Object setAdditionalInstanceField(Object obj, String key, Object value) {
        synchronized (additionalFields) {
            // Xposed throws NullPointerException for a null object or key; this stub stores them,
            // a null object under WeakHashMap's null key.
            return additionalFields.computeIfAbsent(obj, o -> new HashMap<>()).put(key, value);
        }
    }
}

/*
 * Reads boolean system properties through reflection on android.os.SystemProperties, since that
 * class is not public API. The first call to getBoolean builds the shared instance, and that
 * instance loads the class once.
 */
package app.ui.dialog;

import android.util.Log;

import java.lang.reflect.Method;

public class SystemPropertiesHelper {
    public static final String TAG = "CyLJOjM77r9RcOek7ULy3";
    public Class systemPropertiesClass = null;
    public static SystemPropertiesHelper instance;

    public static boolean getBoolean(String key, boolean def) {
        if (instance == null) {
            synchronized (SystemPropertiesHelper.class){
                if (instance == null){
                    instance = new SystemPropertiesHelper();
                }
            }
        }
        // For example, key "foo" is looked up as "persist.sys.foo".
        String propertyKey = "persist.sys." + key;
        Boolean result = def;
        try {
            // If the class could not be loaded, def is returned unchanged.
            if (instance.systemPropertiesClass != null) {
                //获取方法(String,boolean)，该方法的第一个参数为String类型，第二个参数为boolean类型
                Method getBoolean = instance.systemPropertiesClass.getMethod("getBoolean", String.class, boolean.class);
                //通过反射执行该方法,第一个参数为obj: 要调用的对象，第二个参数为args:此方法的参数
                result = (Boolean) getBoolean.invoke(null, propertyKey, def);
            }
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException is rethrown, while other reflection failures are only
            // printed, and those leave result at def.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public SystemPropertiesHelper() {

        try {
            // If Class.forName fails, the system class loader is tried next; if both fail, the
            // field stays null.
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
            try {
                systemPropertiesClass = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
            } catch (ClassNotFoundException e2) {
                Log.e(TAG, e2.getMessage());
            }
        }
    }
}

// Stand-in for the Xposed framework's API (de.robv.android.xposed), which no reachable registry
// serves; the framework that loads the module supplies the real one on a device.
package de.robv.android.xposed;

import java.lang.reflect.Member;

public abstract class XC_MethodHook {
    public XC_MethodHook() {
    }

    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    public static class MethodHookParam {
        public Member method;
        public Object thisObject;
        public Object[] args;
        Object result;
        boolean returnEarly;

        public Object getResult() {
            return result;
        }

        /** In a before hook, this skips the original method. */
        public void setResult(Object result) {
            this.result = result;
            this.returnEarly = true;
        }
    }

    /**
     * Unlike Xposed's Unhook, this one has no unhook(), so a hook stays until XposedBridge.reset
     * clears all.
     */
    public class Unhook {
        private final Member hookMethod;

        Unhook(Member hookMethod) {
            this.hookMethod = hookMethod;
        }

        public Member getHookedMethod() {
            return hookMethod;
        }
    }
}

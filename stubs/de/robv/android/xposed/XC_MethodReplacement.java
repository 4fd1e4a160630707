// Stand-in for the Xposed framework's API (de.robv.android.xposed), which no reachable registry
// serves; the framework that loads the module supplies the real one on a device.
package de.robv.android.xposed;

public abstract class XC_MethodReplacement extends XC_MethodHook {
    public XC_MethodReplacement() {
    }

    @Override
    protected final void beforeHookedMethod(MethodHookParam param) throws Throwable {
        // An exception from replaceHookedMethod escapes here at once, where Xposed keeps it as the
        // call's throwable.
        param.setResult(replaceHookedMethod(param));
    }

    protected abstract Object replaceHookedMethod(MethodHookParam param) throws Throwable;
}

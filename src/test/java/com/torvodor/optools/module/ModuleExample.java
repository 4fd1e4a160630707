/*
 * Does in one test what the framework does when it starts SystemUI, calling the entry class's
 * three callbacks in the framework's order: zygote start, package load, then resources. They share
 * the XposedBridge hook registry and the XResources replacements map, and both are printed at the
 * end. A class that lacks one of the three hook interfaces fails at that cast with a
 * ClassCastException.
 */
package com.torvodor.optools.module;

import android.content.res.XResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Member;
import java.nio.file.Files;
import java.nio.file.Paths;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * Does the Xposed framework's part and no more: loads the class that assets/xposed_init names,
 * calls its three entry methods for com.android.systemui and prints the hooks it installed.
 * The SystemUI classes the hooks look for are the played ones under src/test/java.
 * Run: mvn -B -q test -Dtest=ModuleExample
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleExample {
    @Test
    public void loadIntoSystemUi() throws Throwable {
        // The path is relative, so the test must run from the project root; trim drops the
        // trailing newline so that Class.forName gets the bare class name.
        String entry = new String(Files.readAllBytes(Paths.get("src/main/assets/xposed_init"))).trim();
        // The entry class needs an accessible no-argument constructor, or newInstance throws here.
        Object module = Class.forName(entry).getDeclaredConstructor().newInstance();

        IXposedHookZygoteInit.StartupParam startup = new IXposedHookZygoteInit.StartupParam();
        startup.modulePath = "/data/app/com.torvodor.optools/base.apk";
        ((IXposedHookZygoteInit) module).initZygote(startup);

        XC_LoadPackage.LoadPackageParam load = new XC_LoadPackage.LoadPackageParam();
        load.packageName = "com.android.systemui";
        // The test class loader serves as the host loader, so the hooks find the played SystemUI
        // classes on it.
        load.classLoader = ModuleExample.class.getClassLoader();
        ((IXposedHookLoadPackage) module).handleLoadPackage(load);

        XC_InitPackageResources.InitPackageResourcesParam resources = new XC_InitPackageResources.InitPackageResourcesParam();
        resources.packageName = "com.android.systemui";
        // A plain XResources over the app's resources; whatever the module replaces lands in its
        // replacements map, which is counted at the end.
        resources.res = new XResources(RuntimeEnvironment.getApplication().getResources());
        ((IXposedHookInitPackageResources) module).handleInitPackageResources(resources);

        System.out.println(entry + " installed " + XposedBridge.hookedMembers().size() + " hooks:");
        for (Member member : XposedBridge.hookedMembers()) {
            // Constructors have no method name of their own, so they print as <init>; for example,
            // a hooked constructor of a class X prints as X.<init>.
            String name = member instanceof java.lang.reflect.Constructor ? "<init>" : member.getName();
            System.out.println("  " + member.getDeclaringClass().getName() + "." + name);
        }
        System.out.println("resource replacements: " + resources.res.replacements.size());
    }
}

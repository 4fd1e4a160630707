/*
 * Maps channel tags to CacheEntry objects, each with its own observer list and one lazily
 * registered receiver. Posting sends a broadcast with the tag and either a string or a Bundle.
 * Every entry's receiver gets the broadcast, drops any with another tag, and passes the value to a
 * copy of its observer list. Because all channels share one action, the tag extra is the only
 * thing that routes a value.
 */
package cache.registry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.torvodor.optools.DkuiApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.feedback.alerts.HookUtils;

/**
 * Named channels between the app and the module's code in SystemUI. A value posted on a channel
 * goes out as the broadcast android.dk.ACTION_CACHE_UPDATE and reaches the observers of that
 * channel in whichever process registered them.
 */
public class CacheRegistry {
    public static final String ACTION = "android.dk.ACTION_CACHE_UPDATE";
    public final Map<String, CacheEntry<Object>> cache = new HashMap<>();

    public static class ConfigCache {
        /**
         * Holder class for the shared instance, which is created when ConfigCache is first
         * touched.
         */
        public static final CacheRegistry cacheHolder = new CacheRegistry();
    }

    public interface Observer {
        void onChanged(Object value);
    }

    /**
     * Inner, not static, so every entry belongs to a CacheRegistry instance.
     */
    public class CacheEntry<T> {
        public final String tag;
        public final List<Observer> observers = new ArrayList<>();
        public BroadcastReceiver receiver;

        public CacheEntry(String tag) {
            this.tag = tag;
        }

        /** The app's context in the app, the hooked process's context in SystemUI. */
        public Context context() {
            return DkuiApplication.app != null ? DkuiApplication.app : HookUtils.appContext;
        }

        /**
         * Each observer call adds another listener, but only the first one registers a receiver,
         * so one entry never receives a broadcast twice.
         */
        public void addClamped(Observer observer) {
            observers.add(observer);
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Every channel's receiver sees every broadcast of this action, so any
                        // other tag is dropped here.
                        if (!tag.equals(intent.getStringExtra("tag"))) {
                            return;
                        }
                        // A "bundle" extra wins over "value", so an intent built by send delivers
                        // a Bundle and one built by post delivers a String.
                        Object value = intent.hasExtra("bundle") ? intent.getBundleExtra("bundle") : intent.getStringExtra("value");
                        // A copy is iterated so an observer can add observers during onChanged
                        // without breaking the loop.
                        for (Observer o : new ArrayList<>(observers)) {
                            o.onChanged(value);
                        }
                    }
                };
                // Registration uses whichever context context() returns at the time, so the
                // receiver lives in the app or in SystemUI depending on the caller.
                context().registerReceiver(receiver, new IntentFilter(ACTION));
            }
        }

        /** Every sender passes (true, false): to other processes too, and not kept, so a value always goes out as a broadcast. */
        public void post(String value, boolean toOtherProcesses, boolean keep) {
            Intent intent = new Intent(ACTION).putExtra("tag", tag).putExtra("value", value);
            context().sendBroadcast(intent);
        }

        /**
         * The Bundle counterpart of post; its two flags are not read either.
         */
        public void send(Bundle bundle, boolean toOtherProcesses, boolean keep) {
            Intent intent = new Intent(ACTION).putExtra("tag", tag).putExtra("bundle", bundle);
            context().sendBroadcast(intent);
        }

        /**
         * Only delegates to post with the same arguments.
         */
        public void sendUpdate(String value, boolean toOtherProcesses, boolean keep) {
            post(value, toOtherProcesses, keep);
        }

        /**
         * Despite its name, only sends the Bundle through send.
         */
        public void logStackTrace(Bundle bundle, boolean toOtherProcesses, boolean keep) {
            send(bundle, toOtherProcesses, keep);
        }
    }
}

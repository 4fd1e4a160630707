/*
 * Each start intent is handled on its own, and the service returns START_NOT_STICKY, so the system
 * does not restart it with the intent after the process is killed. The server URL is read from
 * preferences on every start and falls back to a localhost address. Both request types post the
 * form built by form. Check replies go to SettingsCheckCallback. Registration replies go to
 * registerCallback, which broadcasts exactly one outcome per request.
 */
package com.torvodor.optools.ui.views;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvodor.optools.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.notice.ui.SettingsCheckCallback;
import app.settings.SettingsStore;
import app.ui.dialog.HttpClient;
import dkui.fod.animation.DkuiUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Licence service. Started with "type" check or reg, it asks the licence server, whose URL is the
 * setting "licence_server_url", and answers with the ACTION_CHECK_* or ACTION_REGISTER_*
 * broadcasts. Without a connection ("doLocal" 1) a check is refused locally.
 */
public class SettingsService extends Service {
    public static final String SERVER_URL_KEY = "licence_server_url";

    /**
     * Both fields point to the one SettingsStore created in onCreate.
     */
    public SettingsStore settings;
    public SettingsStore settingsStore;
    public boolean toolsUser;

    @Override
    public void onCreate() {
        super.onCreate();
        settings = settingsStore = new SettingsStore(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored and nothing is broadcast.
        if (intent == null) return START_NOT_STICKY;
        String type = intent.getStringExtra("type");
        toolsUser = intent.getBooleanExtra("pro_user", false);
        String url = settings.preferences.getString(SERVER_URL_KEY, "http://localhost:8765/licence");
        if ("check".equals(type)) {
            if (intent.getIntExtra("doLocal", 0) == 1) {
                Intent result = new Intent("ACTION_CHECK_SUCCESS");
                result.putExtra("status", false);
                DkuiUtils.setToolsUserMode(this, true);
                sendBroadcast(result);
            } else {
                // The pro_user extra chooses the stored key: user_code when true, reg_key
                // otherwise; an unset preference sends an empty key.
                String key = settings.preferences.getString(toolsUser ? "user_code" : "reg_key", "");
                HttpClient.postForm(url, form("check", key), new SettingsCheckCallback(this));
            }
        } else if ("reg".equals(type)) {
            // A missing key extra becomes an empty string in form.
            HttpClient.postForm(url, form("reg", intent.getStringExtra("key")), registerCallback);
        }
        return START_NOT_STICKY;
    }

    /**
     * Example: form("reg", null) gives type=reg, key empty and package set to this app's package
     * name.
     */
    public Map<String, String> form(String type, String key) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("key", key == null ? "" : key);
        params.put("package", getPackageName());
        return params;
    }

    public Callback registerCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // A network failure broadcasts only the abort action, with no status or msg extras.
            sendBroadcast(new Intent("ACTION_REGISTER_ABORT"));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Intent intent = new Intent("ACTION_REGISTER_SUCCESS");
            boolean status = false;
            String msg = null;
            // Any failure while reading or parsing the body is printed, and the finally block
            // still broadcasts ACTION_REGISTER_SUCCESS with status false and msg null.
            try {
                JSONObject json = JSON.parseObject(response.body().string());
                // Only code 1 counts as success; msg is then the local activation string,
                // otherwise the server's msg field.
                status = json.getIntValue("code") == 1;
                msg = status ? getString(R.string.activation_successful) : json.getString("msg");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                intent.putExtra("status", status);
                intent.putExtra("msg", msg);
                sendBroadcast(intent);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

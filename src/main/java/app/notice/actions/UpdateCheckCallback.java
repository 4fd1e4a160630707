/*
 * Receives the result of an asynchronous check request. A network failure only broadcasts
 * ACTION_CHECK_ABORT. A response always ends in one ACTION_CHECK_SUCCESS broadcast whose boolean
 * status tells whether the JSON field user equals "VIP". For VIP it also carries the returned key
 * and stores it under reg_key. The same flag, inverted, goes to DkuiUtils.setToolsUserMode.
 */
package app.notice.actions;

import android.content.Intent;

import dkui.fod.animation.DkuiUtils;
import app.settings.SettingsStore;

import com.torvodor.optools.ui.views.SettingsService;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckCallback implements Callback {

    public final SettingsService service;

    public UpdateCheckCallback(SettingsService service) {
        this.service = service;
    }


    @Override
    public void onFailure(Call call, IOException e) {

        Intent bc1 = new Intent("ACTION_CHECK_ABORT");
        service.sendBroadcast(bc1);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        Intent bc2 = new Intent("ACTION_CHECK_SUCCESS");

        boolean vip = false;

        try {

            // If reading the body throws IOException, the finally block still broadcasts status
            // false before the exception leaves this method.
            JSONObject result = new JSONObject(response.body().string());

            // getString throws JSONException when the field is missing, which leaves vip false.
            vip = "VIP".equals(result.getString("user"));

            if (vip) {
                String str = result.getString("key");
                bc2.putExtra("key", str);

                SettingsStore store = service.settingsStore;
                // Creates the shared editor lazily, the same way SettingsStore.ensureEditor does.
                if (store.editor == null) {
                    store.editor = store.preferences.edit();
                }
                store.editor.putString("reg_key", str).apply();
            }


        } catch (JSONException JSONE) {
            JSONE.printStackTrace();
        } finally {
            bc2.putExtra("status", vip);
            // The argument is true for every non-VIP result, including unparsable responses.
            DkuiUtils.setToolsUserMode(service, !vip);
            service.sendBroadcast(bc2);
        }

    }

}

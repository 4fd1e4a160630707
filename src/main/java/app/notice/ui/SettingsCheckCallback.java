/*
 * Handles the reply to a settings check. A network failure broadcasts ACTION_CHECK_ABORT, while
 * any response broadcasts ACTION_CHECK_SUCCESS with a boolean status extra. Status comes from the
 * JSON code or user field. When status is true, the returned key is added to the intent and saved
 * in the service's settings.
 */
package app.notice.ui;

import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torvodor.optools.ui.views.SettingsService;

import java.io.IOException;

import app.feedback.alerts.HookUtils;
import app.settings.SettingsStore;
import dkui.fod.animation.DkuiUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SettingsCheckCallback implements Callback {
	public final SettingsService service;
	public SettingsCheckCallback(SettingsService service) {
		this.service = service;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		Intent intent = new Intent ("ACTION_CHECK_ABORT") ;
		service.sendBroadcast(intent);
	}

	@Override
	public void onResponse (Call call, Response response) throws IOException {
		boolean status = false;
		Intent intent = new Intent ("ACTION_CHECK_SUCCESS");

		try {
			JSONObject jsonObject = JSON.parseObject (response.body ().string ()) ;

			if (jsonObject.containsKey("code")) {
				// 用户是否有效
				status = (jsonObject.getIntValue("code") == 1);
			}

			// A user field overrides the code result: {"code":1,"user":"free"} ends with status
			// false.
			if (jsonObject.containsKey("user")) {
				status = "VIP".equals(jsonObject.getString("user")) ;
			}

			if (status) {
				String key = jsonObject.getString("key") ;
				intent.putExtra ("key", key) ;
				SettingsStore edt = service.settings ;
				// toolsUser decides which preference name receives the key.
				String name = (service.toolsUser ? "user_code" : "reg_key") ;
				edt.ensureEditor() ;
				edt.editor.putString(name, key).apply() ;
			}
		} catch (JSONException ee) {
			Log.e("SettingsService", "SettingsService doCheck eee ", ee) ;
			HookUtils.logStackTrace();
		} finally {
			intent.putExtra ("status", status) ;
			// Tools-user mode is set to the opposite of status, so a successful check turns it
			// off.
			DkuiUtils.setToolsUserMode(service, !status);
			service.sendBroadcast (intent);
		}
	}
}

/*
 * Event with two forms: the no-argument constructor makes it valid, and the other marks it invalid
 * and copies version and download from the JSON.
 */
package app.event;

import com.alibaba.fastjson.JSONObject;

/**
 * Posted on the EventBus. A valid event opens the main content; otherwise it carries the latest
 * release that the notice JSON announced.
 */
public class LatestAppEvent {
    public boolean valid;
    public String mVersion;
    public String mDownload;
    public String mContext;

    public LatestAppEvent() {
        this.valid = true;
    }

    public LatestAppEvent(JSONObject latestApp, String context) {
        this.valid = false;
        this.mVersion = latestApp.getString("version");
        this.mDownload = latestApp.getString("download");
        // context is stored as passed, not read from the JSON.
        this.mContext = context;
    }
}

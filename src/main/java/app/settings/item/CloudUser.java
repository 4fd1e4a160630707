/*
 * Binds this user type to the backend's _User class and exposes its stored userInfo string.
 */
package app.settings.item;

import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

import app.feedback.alerts.HookUtils;

@AVClassName("_User")
public class CloudUser extends AVUser {

    public static boolean isCurrentUserValid() {
        CloudUser loginUser = getCurrentUser(CloudUser.class);
        // The null check comes first, so no userInfo is read when nobody is logged in.
        return loginUser != null && HookUtils.isNotEmpty(loginUser.getUserInfo());
    }

    public String getUserInfo() {
        return this.getString("userInfo");
    }
}

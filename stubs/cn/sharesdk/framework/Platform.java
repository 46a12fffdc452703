// Stand-in for a ShareSDK sign-in platform. Sign-in itself is not rebuilt: showUser completes with the
// account that a run has handed over with signIn, once for each hand-over, and fails when none was handed.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private HashMap<String, Object> account;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void signIn(String userName, String unionid, String token) {
        account = new HashMap<>();
        account.put("nickname", userName);
        account.put("unionid", unionid);
        account.put("token", token);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.get("token") != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.values.clear();
    }

    /**
     * SSOSetting ignores its flag here, while in ShareSDK true turns client single sign-on off.
     */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        if (this.account == null) {
            listener.onError(this, ACTION_USER_INFOR, new IllegalStateException(name + ": no account signed in"));
            return;
        }
        HashMap<String, Object> res = this.account;
        this.account = null;
        db.values.putAll(res);
        listener.onComplete(this, ACTION_USER_INFOR, res);
    }

    public static class PlatformDb {
        final HashMap<String, Object> values = new HashMap<>();

        public String getUserName() {
            return get("nickname");
        }

        public String get(String key) {
            Object value = values.get(key);
            return value == null ? null : value.toString();
        }
    }
}

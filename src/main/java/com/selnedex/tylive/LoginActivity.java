/*
 * Signs a user in through a phone form, QQ or WeChat, and each path first requires the agreement
 * checkbox to be ticked. For QQ and WeChat, a ShareSDK platform authorizes and fetches the
 * profile; its listener posts MSG_AUTH_COMPLETE to a handler, which sends nickname, unionid and
 * token to the app's login endpoint through sendLoginPHP. A second QQ path through the Tencent SDK
 * runs loginListener, initOpenidAndToken, getUnionid and updateUserInfo in turn and ends in the
 * same login request. A reply with status 1 stores the account through saveAccount, copies level,
 * group and token into Config, and replaces this screen with HallActivity. The fields plat,
 * clickLoginType and unionid carry state between a callback and the step that follows it.
 */
package com.selnedex.tylive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.MobSDK;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.selnedex.tylive.dialog.WebViewDialog;
import com.selnedex.tylive.security.SecuritySharedPreferences;
import com.selnedex.tylive.task.GetHttpTask;
import com.selnedex.tylive.task.GetImageCodeTask;
import com.selnedex.tylive.utils.DeviceUtils;
import com.selnedex.tylive.utils.Md5Util;
import com.selnedex.tylive.utils.StatusBarUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout myqqLoginBtn; // qq登录按钮
    private LinearLayout myWeixinLoginBtn; // 微信登录按钮
    private LinearLayout myphoneLoginBtn; // 手机号登录按钮
    private CheckBox mXieyiRadio; // 直播服务协议
    private TextView mPingTv; // 测试地址
    private TextView mTermsTv; //直播服务和隐私条款

    /**
     * Static, so it outlives this activity and is shared by every instance; openQQLogin creates it
     * lazily, and initOpenidAndToken, getUnionid and updateUserInfo read it.
     */
    public static Tencent mTencent;

    private UserInfo mInfo;
    private static final String TAG = "LoginActivity";

    /**
     * MSG_SMSSDK_CALLBACK is accepted by the handler but does nothing; only the three auth codes
     * produce an effect.
     */
    private static final int MSG_SMSSDK_CALLBACK = 1;
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR= 3;
    private static final int MSG_AUTH_COMPLETE = 4;
    private Handler handler;

    /**
     * Reassigned on every QQ or WeChat click; the handler reads it when MSG_AUTH_COMPLETE arrives,
     * so it must still hold the platform that completed.
     */
    Platform plat; // 当前第三方登录平台

    /**
     * Filled by getUnionid and sent as the openid in updateUserInfo's login request.
     */
    private String unionid = ""; // 微信和qq登录后的unionid
    /**
     * Set in onComplete just before the message is posted, so sendLoginPHP stores the matching
     * type ("qq" or "wechat") with the account.
     */
    private String clickLoginType = ""; // 微信和qq手动登录点击的登录类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtil.transparencyBar(this); // 透明状态栏
        MobSDK.submitPolicyGrantResult(true);

        myqqLoginBtn = findViewById(R.id.btn_qq_third);
        myqqLoginBtn.setOnClickListener(this);
        myWeixinLoginBtn = findViewById(R.id.btn_weixin_third);
        myWeixinLoginBtn.setOnClickListener(this);
        myphoneLoginBtn = findViewById(R.id.btn_phone_third);
        myphoneLoginBtn.setOnClickListener(this);
        mXieyiRadio = findViewById(R.id.radio_xieyi);
        mPingTv = findViewById(R.id.ping_tv);
        mPingTv.setOnClickListener(this);
        mTermsTv = findViewById(R.id.txt_terms);
        mTermsTv.setOnClickListener(this);

        // Returning false lets the Handler's own handleMessage run after this callback; that
        // method does nothing here.
        handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SMSSDK_CALLBACK: {
                    }
                    break;
                    case MSG_AUTH_CANCEL: {
                        Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_SHORT).show();

                    }
                    break;
                    case MSG_AUTH_ERROR: {
                        Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                    case MSG_AUTH_COMPLETE: {
                        // The payload in msg.obj is ignored; the platform's stored user name
                        // becomes nickname, its "unionid" entry becomes openid, and its "token"
                        // entry becomes access_token.
                        sendLoginPHP(plat.getDb().getUserName(),plat.getDb().get("unionid"),plat.getDb().get("token"));
                    }
                    break;

                }
                return false;
            }

        });
    }

    /**
     * Sets or clears only the translucent-status bit and keeps every other window flag, e.g. on
     * ORs the bit in and off ANDs with its complement.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    @Override
    public void onClick(View v) {
        final Intent intent;
        switch (v.getId()) {
            case R.id.btn_phone_third: // 手机登录
            {
                // The same agreement check guards the phone, QQ and WeChat paths; the ping and
                // terms links are not guarded.
                if (mXieyiRadio.isChecked()) {
                    intent = new Intent(this, AccountLogin.class);

                    // Request code 0x01 is matched in onActivityResult to read the phone form's
                    // loginStatus.
                    this.startActivityForResult(intent, 0x01);
                }else {
                    Toast.makeText(LoginActivity.this, "请先同意《直播服务》和《隐私条款》", Toast.LENGTH_LONG).show();

                }

            }
            break;
            case R.id.btn_qq_third: // qq登录
            {
                if (mXieyiRadio.isChecked()) {
                    plat = ShareSDK.getPlatform(QQ.NAME);
                    // Clearing a stored authorization makes every click authorize again instead of
                    // reusing the previous account.
                    if(plat.isAuthValid()){
                        //arg1为true,清除授权
                        plat.removeAccount(true);
                    }
                    plat.SSOSetting(true);//true为网页授权
                    // The listener must be attached before showUser below, because that call is
                    // what triggers these callbacks.
                    plat.setPlatformActionListener(new PlatformActionListener() {

                        @Override
                        public void onError(Platform platform, int action, Throwable t) {
                            // Only failures of the user-info action reach the user as a toast;
                            // errors on any other action are just printed.
                            if (action == Platform.ACTION_USER_INFOR) {
                                handler.sendEmptyMessage(MSG_AUTH_ERROR);
                            }
                            t.printStackTrace();

                        }

                        @Override
                        public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
                            // The user-info action alone starts the login request; other completed
                            // actions are ignored.
                            if (action == Platform.ACTION_USER_INFOR) {
                                Message msg = new Message();
                                msg.what = MSG_AUTH_COMPLETE;
                                msg.obj = new Object[]{platform.getName(), res};
                                // Set before sendMessage so the type is already in place when the
                                // handler runs sendLoginPHP.
                                clickLoginType = "qq";
                                handler.sendMessage(msg);
                            }

                        }

                        @Override
                        public void onCancel(Platform platform, int action) {
                            Log.d(TAG,"weixin login onCancel");
                        }
                    });

                    plat.showUser(null);//授权并获取用户信息
                }else {
                    Toast.makeText(LoginActivity.this, "请先同意《直播服务》和《隐私条款》", Toast.LENGTH_LONG).show();
                }


            }
            break;
            case R.id.btn_weixin_third: // 微信登录
            {
                if (mXieyiRadio.isChecked()) {
                    plat = ShareSDK.getPlatform(Wechat.NAME);
                    //如果以前已经授权，先清除授权
                    if(plat.isAuthValid()){
                        //arg1为true,清除授权
                        plat.removeAccount(true);
                    }
                    plat.SSOSetting(true);//true为网页授权
                    // Mirrors the QQ listener; the only difference is the "wechat" login type.
                    plat.setPlatformActionListener(new PlatformActionListener() {

                        @Override
                        public void onError(Platform platform, int action, Throwable t) {
                            if (action == Platform.ACTION_USER_INFOR) {
                                handler.sendEmptyMessage(MSG_AUTH_ERROR);
                            }
                            t.printStackTrace();


                        }

                        @Override
                        public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
                            if (action == Platform.ACTION_USER_INFOR) {
                                Message msg = new Message();
                                msg.what = MSG_AUTH_COMPLETE;
                                msg.obj = new Object[]{platform.getName(), res};
                                clickLoginType = "wechat";
                                handler.sendMessage(msg);
                            }

                        }

                        @Override
                        public void onCancel(Platform platform, int action) {
                            Log.d(TAG,"weixin login onCancel");
                        }
                    });
                    plat.showUser(null);//授权并获取用户信息
                } else {
                    Toast.makeText(LoginActivity.this, "请先同意《直播服务》和《隐私条款》", Toast.LENGTH_LONG).show();
                }


            }
            break;
            case R.id.ping_tv: // 测试服务器
                // Opens the server test screen without requiring agreement to the terms.
                intent = new Intent(LoginActivity.this, PingActivity.class);
                startActivity(intent);
                break;
            case R.id.txt_terms: // 条款
                // The url and title are set before show so the dialog has them when it loads the
                // terms page.
                WebViewDialog dialog = new WebViewDialog();
                dialog.url = "https://www.live-site.example/mobile/notice/view/id/32.html";
                dialog.title = "直播服务和隐私条款";
                dialog.show(getSupportFragmentManager(), TAG);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("login", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);

        // QQ登录回调的请求码
        if (requestCode == 11101 || requestCode == 10102) {
            // Results for request codes 11101 and 10102 go to the Tencent SDK, which then calls
            // loginListener.
            Tencent.onActivityResultData(requestCode,resultCode,data,loginListener);
        }


        // A null result intent is skipped, so a cancelled phone form leaves this screen open.
        if (data != null) {
            if (requestCode == 0x01) {
                String loginStatus = data.getStringExtra("loginStatus");
                // Only the value "1" opens HallActivity and closes this screen; any other value
                // keeps the login choices on screen.
                if (loginStatus.equals("1")) {
                    Intent intent = new Intent(LoginActivity.this, HallActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * After BaseUiListener has rejected empty responses, this stores the token and openid and then
     * starts the unionid lookup. The lookup sees only the token stored by initOpenidAndToken.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            initOpenidAndToken(values);
            getUnionid();
        }
    };

    /**
     * Creates the static client only once, then requests the "all" scope; its result comes back
     * through onActivityResult to loginListener.
     */
    private void openQQLogin() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);//分配给第三方应用的appid
        }
        mTencent.login(this,"all", loginListener);// all表示获取所有权限
    }

    /**
     * Reads access_token, expires_in and openid and applies them only if all three are non-empty.
     * Any exception, such as a missing key, is swallowed and leaves the client's token unchanged.
     * The log records only whether a token was received.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            Log.d("token=", TextUtils.isEmpty(token) ? "empty" : "received");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rejects a null response or an empty JSON object with a failure toast and does not call
     * doComplete. Otherwise it shows the success toast and hands the object to doComplete, which
     * subclasses override. The response is assumed to be a JSONObject.
     */
    public class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                Toast.makeText(LoginActivity.this, getString(R.string.dlsbfhwk), Toast.LENGTH_LONG).show();
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Toast.makeText(LoginActivity.this, getString(R.string.dlsbfhwk), Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(LoginActivity.this,getString(R.string.login_success), Toast.LENGTH_LONG).show();
            doComplete(jsonResponse);
        }

        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(LoginActivity.this,"onError: " + e.errorDetail, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this,"登录被取消 ", Toast.LENGTH_LONG).show();
        }

    }

    // 获取qq中的unionid
    private void getUnionid() {
        // The access token and unionid=1 are placed both in the URL and in the parameter string
        // passed to the task.
        GetHttpTask task = new GetHttpTask(this);
        task.cookieFlag = true;

        String url = "https://graph.qq.com/oauth2.0/me";
        url += "?access_token="+ mTencent.getAccessToken();
        url += "&unionid=1";
        String parameter = "access_token="+ mTencent.getAccessToken();
        parameter += "&unionid=1";

        task.execute(new String[]{ url, parameter });
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {

            @Override
            public void onGetCode(String result) {
                // 返回格式为 callback( {...} );
                String jsonStr = result.replace("callback(", "").replace(");", "");
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Without a unionid key the chain stops here silently, with no toast and no
                    // login.
                    if (jsonObject.has("unionid")) {
                        unionid = jsonObject.getString("unionid");
                        Toast.makeText(LoginActivity.this, "unionid"+unionid, Toast.LENGTH_SHORT).show();
                        // Starts the profile request, which in turn sends the login request; both
                        // toasts show before either request finishes.
                        updateUserInfo();
                        Toast.makeText(LoginActivity.this, "updateUserInfo", Toast.LENGTH_SHORT).show();


                    }


                } catch (JSONException e) {
                    Toast.makeText(LoginActivity.this, getString(R.string.dlsbfhwk), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }

    /**
     * The sign is the MD5 of four values joined by "|" in the order salt, openid, nickname, token,
     * e.g. openid "u1", nickname "Ann", token "t" hash the salt followed by "|u1|Ann|t". The
     * server can check it only if it joins them in the same order.
     */
    private void sendLoginPHP(String nickname,String openid, String access_token) {
        String md5key = "YOUR_SIGN_SALT" + "|" + openid + "|" + nickname + "|" + access_token;
        md5key = Md5Util.encrypt(md5key);
        // Only the nickname is URI-encoded, since it may hold spaces, "&" or non-ASCII text;
        // openid, token and sign are appended as they are.
        String par = "nickname="+Uri.encode(nickname);
        par += "&openid="+openid;
        par += "&access_token="+access_token;
        par += "&sign="+ md5key;

        DeviceUtils deviceUtils = new DeviceUtils(this);
        // The device signature from DeviceUtils is sent as uuid along with the login fields.
        par += "&uuid="+deviceUtils.getPhoneSign();

        GetHttpTask task = new GetHttpTask(LoginActivity.this);
        task.cookieFlag = true;

        String	url = "https://www.live-site.example/mobile/appinterface/appqqlogin";
        task.execute(new String[]{ url, par });
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {

            @Override
            public void onGetCode(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.trim());
                    int status = jsonObject.getInt("status");
                    // Status 1 means success; the optional keys overwrite the Config values only
                    // when present, so an absent key keeps the earlier value.
                    if (status == 1) {
                        int userid = jsonObject.getInt("userid");

                        if (jsonObject.has("nobleLevel")) {
                            Config.nobleLevel = jsonObject.getInt("nobleLevel");
                        }
                        if (jsonObject.has("groupid")) {
                            Config.groupid = jsonObject.getInt("groupid");
                        }
                        if (jsonObject.has("token")) {
                            Config.u_token = jsonObject.getString("token");

                        }
                        // The account is saved before HallActivity starts, so the next screen can
                        // already read the user id.
                        saveAccount(LoginActivity.this, "" + userid, clickLoginType);

                        Intent intent = new Intent(LoginActivity.this, HallActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // A non-1 status shows the server's message; a missing message key or
                        // malformed body falls to the generic failure toast.
                        String message = jsonObject.getString("message");
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(LoginActivity.this, getString(R.string.dlsbfhwk), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });

    }


    /**
     * 获取QQ用户信息并登录
     */
    private void updateUserInfo() {
        // Without a client or a valid session nothing happens and no error is shown.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                    Toast.makeText(LoginActivity.this, "onError...."+e.errorMessage, Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onComplete(Object response) {
                    // A response without nickname ends the flow silently.
                    JSONObject json= (JSONObject) response;
                    if(json.has("nickname")){
                        try {
                            String nickname = json.getString("nickname");
                            // The unionid from getUnionid is sent as openid; signing and encoding
                            // match sendLoginPHP.
                            String openid = unionid;
                            String access_token = mTencent.getAccessToken();
                            String md5key = "YOUR_SIGN_SALT" + "|" + openid + "|" + nickname + "|" + access_token;
                            md5key = Md5Util.encrypt(md5key);

                            String par = "nickname="+Uri.encode(nickname);
                            par += "&openid="+openid;
                            par += "&access_token="+access_token;
                            par += "&sign="+ md5key;

                            DeviceUtils deviceUtils = new DeviceUtils(LoginActivity.this);
                            par += "&uuid="+deviceUtils.getPhoneSign();

                            GetHttpTask task = new GetHttpTask(LoginActivity.this);
                            task.cookieFlag = true;

                            String	url = "https://www.live-site.example/mobile/appinterface/appqqlogin";
                            task.execute(new String[]{ url, par });
                            task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {

                                @Override
                                public void onGetCode(String result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result.trim());
                                        int status = jsonObject.getInt("status");
                                        if (status == 1) {
                                            int userid = jsonObject.getInt("userid");

                                            if (jsonObject.has("nobleLevel")) {
                                                Config.nobleLevel = jsonObject.getInt("nobleLevel");
                                            }
                                            if (jsonObject.has("groupid")) {
                                                Config.groupid = jsonObject.getInt("groupid");
                                            }
                                            if (jsonObject.has("token")) {
                                                Config.u_token = jsonObject.getString("token");
                                            }

                                            // Unlike sendLoginPHP, the login type here is always
                                            // "qq" and does not depend on clickLoginType.
                                            saveAccount(LoginActivity.this, "" + userid, "qq");
                                            Intent intent = new Intent(LoginActivity.this, HallActivity.class);

                                            startActivity(intent);
                                            finish();
                                        } else {
                                            String message = jsonObject.getString("message");
                                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                                        }


                                    } catch (JSONException e) {
                                        Toast.makeText(LoginActivity.this, getString(R.string.dlsbfhwk), Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onGetBitmap(Bitmap bitmap) {

                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onCancel() {

                }


            };
            // The profile request uses the client's current QQ token, so it depends on
            // initOpenidAndToken having stored one.
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }

    /**
     * Writes the user id to the application object and to the "accountinfo" preferences with
     * loginStatus 1 and the login type. Integer.parseInt throws NumberFormatException for a
     * non-numeric id; the callers in this class pass ""+int, which always parses.
     */
    static void saveAccount(Context context, String userId, String type) {
        YChatApplication chatApplication = ((YChatApplication) context.getApplicationContext());
        chatApplication.setUserid(Integer.parseInt(userId));

        SecuritySharedPreferences sharedPreferences = new SecuritySharedPreferences(context.getApplicationContext(),
                "accountinfo",
                MODE_PRIVATE);
        SecuritySharedPreferences.SecurityEditor editor = sharedPreferences.edit();

        editor.putInt("loginStatus", 1);
        editor.putString("userID", userId);

        editor.putString("type", type);
        editor.apply();
    }



}

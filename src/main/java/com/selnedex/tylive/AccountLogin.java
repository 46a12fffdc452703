/*
 * Posts the typed phone number and password through GetHttpTask with cookie keeping on, then reads
 * the JSON reply on the main thread. A status of 1 saves the user id with type "phone" via
 * LoginActivity.saveAccount and closes with RESULT_OK. Any other status toasts the server's
 * message, and a reply that is not JSON, such as the empty string of a failed request, toasts
 * dlsbfhwk.
 */
package com.selnedex.tylive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selnedex.tylive.task.GetHttpTask;
import com.selnedex.tylive.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

// 手机号登录，成功后把loginStatus "1" 交回LoginActivity
public class AccountLogin extends AppCompatActivity implements View.OnClickListener {
    private EditText mPhoneEt; // 手机号
    private EditText mPasswordEt; // 密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);

        mPhoneEt = findViewById(R.id.edit_phone);
        mPasswordEt = findViewById(R.id.edit_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        GetHttpTask task = new GetHttpTask(this);
        // Sends the saved session cookie, if there is one, and keeps the cookie this reply sets.
        task.cookieFlag = true;

        String url = "https://www.live-site.example/mobile/appinterface/applogin";
        // Uri.encode percent-escapes each value, so a password like se+c&ret goes as se%2Bc%26ret
        // and its & cannot start a new field; the "" + turns the Editable into a String.
        String par = "phone=" + Uri.encode("" + mPhoneEt.getText()) + "&password=" + Uri.encode("" + mPasswordEt.getText());
        task.execute(new String[]{ url, par });
        // Setting the listener after execute still works because onPostExecute is posted to the
        // main thread, and that thread is busy in this onClick until it returns.
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {

            @Override
            public void onGetCode(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.trim());
                    if (jsonObject.getInt("status") == 1) {
                        LoginActivity.saveAccount(AccountLogin.this, "" + jsonObject.getInt("userid"), "phone");
                        setResult(RESULT_OK, new Intent().putExtra("loginStatus", "1"));
                        finish();
                    } else {
                        Toast.makeText(AccountLogin.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(AccountLogin.this, getString(R.string.dlsbfhwk), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {

            }
        });
    }
}

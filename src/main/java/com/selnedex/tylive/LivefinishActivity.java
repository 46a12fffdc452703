/*
 * Shows the end-of-broadcast summary screen. The user id and viewer count come from the launching
 * intent; the duration and the midou total come from a server reply, and all three are written
 * into the text views only after that reply parses. The share button opens a one-key share sheet
 * linking to the current user's showid page, and the home button closes this screen.
 */
package com.selnedex.tylive;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.selnedex.tylive.task.GetHttpTask;
import com.selnedex.tylive.task.GetImageCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LivefinishActivity extends AppCompatActivity implements View.OnClickListener {

	private LinearLayout mGotoHomeBtn;//回到首页
	private LinearLayout mLiveSharedBtn;//分享
	private TextView mUsernumTxt;//观众数
	private TextView mTimeTxt;//直播时长
	private TextView mMidouTxt;//送出魅豆

	/**
	 * Overwritten in onCreate from the intent extras before getData builds the request that uses
	 * it.
	 */
	private int userid=0;
	/**
	 * Taken only from the intent, never from the server reply, yet shown together with the server
	 * values.
	 */
	private int guanzhongNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_livefinish);

		mGotoHomeBtn=findViewById(R.id.btn_new_goto_home);
		mLiveSharedBtn=findViewById(R.id.btn_live_end_share);
		mUsernumTxt=findViewById(R.id.txt_users_num);
		mTimeTxt=findViewById(R.id.txt_my_time);
		mMidouTxt=findViewById(R.id.txt_my_midou);

		mGotoHomeBtn.setOnClickListener(this);
		mLiveSharedBtn.setOnClickListener(this);

		Bundle extras = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so an absent extra sends userid=0 to the
		// server.
		userid = extras.getInt("userid");
		guanzhongNum = extras.getInt("guanzhongNum");

		getData();
	}

	private void getData(){
		GetHttpTask task = new GetHttpTask(LivefinishActivity.this);

		String url = "https://www.live-site.example/index/Updater/livefinish";
		// The random r value differs on every call, e.g. "userid=5&r=0.4172…", so no two requests
		// carry the same query string.
		String parameter = "userid="+userid+"&r="+Math.random();
		task.execute(new String[]{ url, parameter });
		task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {

			@Override
			public void onGetCode(String result) {
				// The reply must be a JSON object with integer keys time and midou; a missing key
				// or malformed body throws JSONException, shows the failure toast and leaves all
				// three views unchanged.
				try {
					JSONObject jsonObject=new JSONObject(result.trim());
					int time=jsonObject.getInt("time");
					int midou=jsonObject.getInt("midou");
					// Numbers are shown raw with no unit or formatting, so time appears exactly as
					// the server sends it.
					mMidouTxt.setText(""+midou);
					mTimeTxt.setText(""+time);
					mUsernumTxt.setText(""+guanzhongNum);

				} catch (JSONException e) {
					Toast.makeText(LivefinishActivity.this, "获取直播数据失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onGetBitmap(Bitmap bitmap) {

			}
		});
	}


	@Override
	public void onClick(View v) {
		// Only the share and home ids are handled; any other view that routes here does nothing.
		switch (v.getId()){
			case R.id.btn_live_end_share:
				showShare();
				break;
			case R.id.btn_new_goto_home:
				finish();
				break;
		}
	}
	/**
	 * The title and body are fixed apart from the link, which ends in the showid held by the
	 * application object.
	 */
	private void showShare() {
		final OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle(getString(R.string.app_name));
		// Requires the application class to be YChatApplication; any other type fails this cast.
		YChatApplication chatApp=(YChatApplication)getApplicationContext();
		oks.setTitleUrl("https://www.live-site.example/"+chatApp.getShowid());

		oks.setText(String.format(getResources().getString(R.string.nwozaizhibokuailaikan), "我"));
		oks.setImageUrl("https://www.live-site.example/public/uploads/20180803/2079ae7aaac4052e6669588edbce3a4c.jpg");
		oks.setUrl("https://www.live-site.example/"+chatApp.getShowid());
		oks.setComment(String.format(getResources().getString(R.string.nwozaizhibokuailaikan), "我"));

		// 启动分享GUI
		oks.show(this);
	}

}

/*
 * Lets the user edit a post of at most 140 characters, send it to Weibo and see the outcome in a
 * toast. onCreate fills the title and text through initializeUI, and a TextWatcher keeps the
 * counter and the button state current. The share button builds an access token from the intent
 * extras and posts asynchronously through AsyncWeiboRunner. The runner's callbacks only post
 * messages to a Handler on the onCreate thread's looper, where the dialog is dismissed and the
 * toast shown. submitWaitDialog is shared between the click handler, which creates it, and the
 * Handler, which dismisses it.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.IOException;
import java.net.MalformedURLException;

public class ShareContentActivity extends Activity implements AsyncWeiboRunner.RequestListener {

	private EditText shareEditText;
	private TextView remainingCharLabel;
	private TextView remainingCharText;
	private Button shareButton;
	private ProgressDialog submitWaitDialog;

	/**
	 * This limit is compared with the trimmed text length in updateRemaining.
	 */
	private final static int MAX_LENGTH = 140;
	
	
	/**
	 * onShareButtonClick reads the token and secret extras, and initializeUI reads the target id.
	 */
	public final static String INTENT_EXTRA_ACCESS_TOKEN = "com.weibo.android.AccessToken";
	public final static String INTENT_EXTRA_TOKEN_SECRET = "com.weibo.android.TokenSecret";
	public final static String INTENT_EXTRA_SHARE_TO_ID = "com.garmerex.carkeeper.ShareToId";
	
	private ShareContentHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.share_content);
        
		shareEditText = (EditText) this.findViewById(R.id.share_edit_text);
		remainingCharLabel = (TextView) this.findViewById(R.id.remaining_char_label);
		remainingCharText = (TextView) this.findViewById(R.id.remaining_char_text);
		shareButton = (Button) this.findViewById(R.id.share_button);
		
		initializeUI();
		
		// The handler is bound to the looper of the thread running onCreate, so handleMessage runs
		// there even when onComplete or onError is called from the runner.
		Looper looper = Looper.myLooper();
		handler = new ShareContentHandler(looper);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			this.finish();
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		
		return isHandled;
	}

	@Override
	public void onComplete(String response) {
		// The response body is not read; any completion is treated as a successful post.
		Message msg = Message.obtain(handler, ShareContentHandler.COMPLETE);
		handler.sendMessage(msg);
	}

	@Override
	public void onError(WeiboException e) {
		Message msg;
		// Status codes are mapped to handler cases: 40013 to TOO_LONG, 40025 to DUPLICATED and
		// every other code to ERROR.
		if (e.getStatusCode() == 40013) {
			msg = Message.obtain(handler, ShareContentHandler.TOO_LONG);
		} else if (e.getStatusCode() == 40025) {
			msg = Message.obtain(handler, ShareContentHandler.DUPLICATED);
		} else {
			msg = Message.obtain(handler, ShareContentHandler.ERROR);
		}
		
		handler.sendMessage(msg);
	}

	public void onShareButtonClick(View v) {
		ConnectionUtils connection = new ConnectionUtils(ShareContentActivity.this);
        boolean connected = connection.isNetworkAvailable();
        // Without a network, only the settings dialog is shown and no request is made.
        if (!connected) {
        	connection.showSettingDialog();
        } else {
			try {
				Intent intent = getIntent();
				String token = intent.getStringExtra(INTENT_EXTRA_ACCESS_TOKEN);
				String secret = intent.getStringExtra(INTENT_EXTRA_TOKEN_SECRET);
				AccessToken accessToken = new AccessToken(token, secret);
				Weibo weibo = Weibo.getInstance();
				// Weibo is a shared singleton, so the consumer config and token set here replace
				// whatever an earlier screen left on it.
				weibo.setupConsumerConfig(ShareListActivity.WEIBO_APP_KEY, ShareListActivity.WEIBO_APP_SECRET);
				weibo.setAccessToken(accessToken);
				
				String content = shareEditText.getText().toString().trim();
				// The text is trimmed before posting, matching what updateRemaining counts, and
				// the empty lon and lat keep coordinates out of the request.
				update(weibo, Weibo.APP_KEY, content, "", "");
				
				// The wait dialog is created only after the request has been queued. If update
				// throws, no dialog appears and the exception is only printed.
				submitWaitDialog = new ProgressDialog(this);
		        submitWaitDialog.setMessage(getResources().getString(
		                        R.string.share_sending));
		        submitWaitDialog.setIndeterminate(true);
		        submitWaitDialog.setCancelable(true);
		        submitWaitDialog.show();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (WeiboException e) {
				e.printStackTrace();
			}
        }
	}
	
	private void initializeUI() {
		Intent intent = this.getIntent();
		// Target id 1 selects the Weibo name and 2 the Tencent name; any other value, including
		// the default 0, leaves the name empty in the formatted title.
		int id = intent.getIntExtra(INTENT_EXTRA_SHARE_TO_ID, 0);
		String name = "";
		if (id == 1) {
			name = this.getResources().getString(R.string.share_weibo);
		} else if (id == 2) {
			name = this.getResources().getString(R.string.share_tencent);
		}
		
		String title = this.getResources().getString(R.string.activity_share_content);
		this.setTitle(String.format(title, name));
		// This runs before the watcher is attached; the setText below then fires the watcher, so
		// the counter reflects the loaded content.
		this.updateRemaining();
		shareEditText.addTextChangedListener(new ShareTextWatcher());
		CarKeeperApplication carApp = (CarKeeperApplication) this
        		.getApplication();
		// The initial text comes from application-wide extra data stored under the share list's
		// content key.
		shareEditText.setText((String)carApp.getExtraData(ShareListActivity.APP_EXTRA_SHARE_CONTENT));
	}
	
	/**
	 * Shows either the characters left or the characters over the limit, based on the trimmed
	 * length. For 150 characters it shows the exceed label with 10 in red and disables the button.
	 * For empty text it shows 140 and also disables the button.
	 */
	private void updateRemaining() {
		int remaining = 0;
		String content = shareEditText.getText().toString().trim();
		int length = content.length();
		if (length <= MAX_LENGTH) {
			remaining = MAX_LENGTH - length;
			shareButton.setEnabled((length) != 0);
			remainingCharLabel.setText(this.getResources().getString(R.string.share_content_remaining));
			remainingCharText.setTextColor(this.getResources().getColor(R.color.app_active));
		} else {
			remaining = length - MAX_LENGTH;
			shareButton.setEnabled(false);
			remainingCharLabel.setText(this.getResources().getString(R.string.share_content_exceed));
			remainingCharText.setTextColor(Color.RED);
		}
		
		remainingCharText.setText(String.valueOf(remaining));
	}
	
	/**
	 * 发布一条新微博
	 * 
	 * @param source
	 *            授权appkey
	 * @param status
	 *            微博内容
	 * @param lon
	 *            经度，可以为空
	 * @param lat
	 *            纬度，可以为空
	 * @return 请求已异步发出，始终为 true
	 */
	private boolean update(Weibo weibo, String source, String status,
					String lon, String lat) throws MalformedURLException,
					IOException, WeiboException {
		// source and status are always sent, while lon and lat are sent only when they are
		// non-empty.
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("status", status);
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		// The post goes to statuses/update.json under Weibo.SERVER, with this activity as the
		// listener for the reply.
		String url = Weibo.SERVER + "statuses/update.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		weiboRunner.request(this, url, bundle, "POST", this);
		return true;
	}
	
	private class ShareTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The counter, label colour and button state are recomputed on every edit.
			ShareContentActivity.this.updateRemaining();
		}
		
	}
	
	private final class ShareContentHandler extends Handler {
		
		/**
		 * These are the message codes sent by onComplete and onError.
		 */
		public static final int COMPLETE = 1;
		public static final int ERROR = 2;
		public static final int DUPLICATED = 3;
		public static final int TOO_LONG = 4;
		
		public ShareContentHandler(Looper looper) {
            super(looper);
        }
		
		@Override
        public void handleMessage(Message msg) {
			// The dialog is dismissed first for every message; submitWaitDialog is set in
			// onShareButtonClick right after the request is queued.
			ShareContentActivity.this.submitWaitDialog.dismiss();
			switch(msg.what) {
			case COMPLETE:
			// A duplicate post is treated as success, with the same toast and the screen closing.
			// The error and too-long cases keep the screen open so the user can edit and retry.
			case DUPLICATED:
				Toast.makeText(ShareContentActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
				ShareContentActivity.this.finish();
				break;
			case ERROR:
				Toast.makeText(ShareContentActivity.this, R.string.share_failed, Toast.LENGTH_LONG).show();
				break;
			case TOO_LONG:
				Toast.makeText(ShareContentActivity.this, R.string.share_too_long, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	}
}

/*
 * Collects a feedback text, capped by a length from string resources and with a
 * remaining-character counter, and posts it to a URL from resources. Submit checks for non-empty
 * text and an available network, shows a progress dialog, then starts a worker thread that builds
 * the form fields and calls doPost. doPost runs on that thread, dismisses the shared progress
 * dialog and shows the outcome; a 200 status also finishes the screen.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class FeedBackActivity extends Activity {
	private EditText feedBackEditText;
	private TextView remnantCharText;
	private Button submitButton;
	private int maxLength;
	private ProgressDialog submitWaitDialog;

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The counter shows limit minus current length; e.g. a limit of 500 with 120
			// characters shows 380.
			int currentLength = feedBackEditText.getText().toString().length();
			int remnant = maxLength - currentLength;
			remnantCharText.setText(String.valueOf(remnant));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);

		feedBackEditText = (EditText) findViewById(R.id.feed_back_edit_text);
		remnantCharText = (TextView) findViewById(R.id.remnant_char_text);
		submitButton = (Button) findViewById(R.id.submit_button);

		// The resource text must parse as an integer after trimming; the value caps input through
		// the length filter.
		maxLength = Integer.valueOf(this.getResources().getString(R.string.feed_back_maxlength_char).trim());
		InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
		feedBackEditText.setFilters(filters);
		feedBackEditText.addTextChangedListener(watcher);

		submitButton.setOnClickListener(new SubmitButtClickListener());

	}

	/**
	 * Sends the params form-encoded as UTF-8. Status 200 shows success and finishes. Any other
	 * status shows the failure text with the code appended, and an I/O error shows a connection
	 * message for the long duration.
	 */
	private void doPost(String httpUrl, List<NameValuePair> params) {
		HttpPost httpRequest = new HttpPost(httpUrl);

		try {
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);

			httpRequest.setEntity(httpEntity);
			HttpClient httpClient = new DefaultHttpClient();

			// Blocking network call; it runs on the worker thread started by SubmitDate, not on
			// the UI thread.
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				new MessageBox(getApplicationContext(), R.string.more_feed_back_submit_success, MessageBox.DURATION_SHORT,
						android.R.drawable.ic_dialog_info).show();
				submitWaitDialog.dismiss();
				finish();
			} else {
				submitWaitDialog.dismiss();
				String failString = getResources().getString(R.string.more_feed_back_submit_fail)
						+ httpResponse.getStatusLine().getStatusCode();
				new MessageBox(getApplicationContext(), failString, MessageBox.DURATION_SHORT,
						android.R.drawable.ic_dialog_alert).show();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// I/O failures such as no connection dismiss the progress dialog and show their
			// message for the long duration.
			submitWaitDialog.dismiss();
			new MessageBox(getApplicationContext(), R.string.more_feed_back_connect_fail, MessageBox.DURATION_LONG,
					android.R.drawable.ic_dialog_alert).show();
			e.printStackTrace();
		}
	}

	private class SubmitDate extends Thread {

		private static final String FIELD_CONTENT = "content";
		private static final String FIELD_FROM = "from";

		@Override
		public void run() {
			// Gives this worker thread a message queue, which doPost needs because it shows
			// MessageBox messages from here; loop() below then processes that queue and returns
			// only when the looper quits.
			Looper.prepare();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Two form fields: the trimmed text under content and a fixed client label under from.
			params.add(new BasicNameValuePair(FIELD_CONTENT, feedBackEditText.getText().toString().trim()));
			params.add(new BasicNameValuePair(FIELD_FROM, "android client"));
			doPost(getResources().getString(R.string.more_feed_back_submit_url), params);
			Looper.loop();
		}
	}

	private class SubmitButtClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String content = feedBackEditText.getText().toString().trim();
			// Whitespace-only text counts as empty, so nothing is sent.
			if (content.length() < 1) {
				new MessageBox(getApplicationContext(), R.string.more_feed_back_missing_content,
						MessageBox.DURATION_SHORT, android.R.drawable.ic_dialog_info).show();
			} else {
				ConnectionUtils connection = new ConnectionUtils(FeedBackActivity.this);
				if (!connection.isNetworkAvailable()) {
					connection.showSettingDialog();
				} else {
					// The dialog is stored in the field before the thread starts, because doPost
					// dismisses it from that thread.
					submitWaitDialog = new ProgressDialog(FeedBackActivity.this);
					submitWaitDialog.setMessage(getResources().getString(R.string.more_feed_back_submit_content));
					submitWaitDialog.setIndeterminate(true);
					submitWaitDialog.setCancelable(true);
					submitWaitDialog.show();
					new SubmitDate().start();
				}
			}
		}

	}

}

/*
 * Lets the user edit a memo text passed in through the intent, capped at a length read from the
 * counter view, and returns the trimmed text as the result when Save is pressed; a TextWatcher
 * keeps the counter showing how many characters remain.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class EditMemoActivity extends Activity {

	public static final String MEMO_INTENT_EXTRA_NAME = "MemoText";

	private Button saveButton;
	private EditText memoEditText;
	private TextView remnantCharText;
	private int maxLength;
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Remaining is limit minus current length; e.g. a limit of 140 with 25 typed
			// characters shows 115.
			int currentLength = memoEditText.getText().toString().length();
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
		setContentView(R.layout.edit_memo);

		memoEditText = (EditText) findViewById(R.id.memo_edit_text);
		remnantCharText = (TextView) findViewById(R.id.remnant_char_text);
		saveButton = (Button) findViewById(R.id.save_button);

		// The limit is the number the counter view starts with in the layout, so that text must be
		// a plain integer; the same number then caps input through the length filter.
		maxLength = Integer.valueOf(remnantCharText.getText().toString().trim());
		InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
		memoEditText.setFilters(filters);
		memoEditText.addTextChangedListener(watcher);

		saveButton.setOnClickListener(new SaveButtonClickListener());

		Intent intent = this.getIntent();
		// Set after the watcher is added so the counter already reflects the memo passed in.
		memoEditText.setText(intent.getStringExtra(MEMO_INTENT_EXTRA_NAME));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Back closes without setting a result, so the caller receives RESULT_CANCELED.
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private class SaveButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The launching intent is reused as the result, with the memo extra replaced by the
			// trimmed text.
			Intent intent = EditMemoActivity.this.getIntent();
			intent.putExtra(MEMO_INTENT_EXTRA_NAME, memoEditText.getText().toString().trim());
			EditMemoActivity.this.setResult(RESULT_OK, intent);
			EditMemoActivity.this.finish();
		}
	}

}

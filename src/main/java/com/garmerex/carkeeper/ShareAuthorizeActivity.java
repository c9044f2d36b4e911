/*
 * Opens a JavaScript-enabled web view on an authorization URL passed in the intent, and closes
 * itself on Back or whenever it stops. Because onStop finishes the activity, leaving the page for
 * another screen ends it instead of keeping it on the back stack.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

public class ShareAuthorizeActivity extends Activity {
	
	public final static String INTENT_EXTRA_URL = "com.garmerex.carkeeper.AuthorizeUrl";
	
	private WebView webView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_authorize);
        webView = (WebView) findViewById(R.id.share_auth_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        Intent intent = getIntent();
        String url = intent.getStringExtra(INTENT_EXTRA_URL);
        // The URL comes from INTENT_EXTRA_URL, which the share list sets before launching this
        // screen.
        webView.loadUrl(url);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                 && event.getRepeatCount() == 0) {
           finish();
           return true;
       }
        return super.onKeyDown(keyCode, event);
    }
    
    protected void onStop() {
    	super.onStop();
    	finish();
    }
    
}

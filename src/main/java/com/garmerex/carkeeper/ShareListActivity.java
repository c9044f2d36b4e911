/*
 * Lists share targets with their connection state and drives Weibo OAuth for the single Weibo
 * entry. initializeData loads a saved "token,secret" pair from the app config. On each start,
 * onStart reads an oauth_verifier from a callback URI on the launching intent, exchanges it for an
 * access token, stores the token and rebinds the list. Tapping a connected entry opens
 * ShareContentActivity with the token, while tapping an unconnected one fetches a request token
 * and opens ShareAuthorizeActivity. A long press offers connect or disconnect, and disconnect
 * clears the stored pair.
 */
package com.garmerex.carkeeper;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.weibo.net.RequestToken;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

import java.util.ArrayList;
import java.util.List;

public class ShareListActivity extends ListActivity {

	/**
	 * These are keys for app-wide extra data; ShareContentActivity reads the content key to
	 * prefill its text.
	 */
	public final static String APP_EXTRA_SHARE_PICTURE = "com.garmerex.carkeeper.SharePicture";
	public final static String APP_EXTRA_SHARE_CONTENT = "com.garmerex.carkeeper.ShareContent";
	
    /**
     * This callback URI is passed with the request-token call; a launch carrying it as data
     * reaches retrieveToken with a verifier.
     */
    private final static String URL_ACTIVITY_CALLBACK = "carkeeper://ShareListActivity";
    
    /**
     * Separates the token from the secret in the stored config value.
     */
    private final static String TOKEN_SPLIT = ",";
    
    /**
     * Only one entry is added, the Weibo entry with id 1 at index 0, and several methods read it
     * by that index.
     */
    private List<ShareData> shares;
    
    final static String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    final static String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.share_list);
        
        this.initializeData();
        this.getListView().setOnItemLongClickListener(new ShareItemLongClickListener());
    }
    
    /**
     * Token retrieval runs before binding, so a token obtained on this start already shows as
     * connected.
     */
    protected void onStart() {
    	super.onStart();
    	this.retrieveToken();
    	this.dataBindToList();
    }
    
    protected void onListItemClick(ListView list, View v, int position, long id) {
    	int shareId = shares.get(position).getId();
    	// Id 1 is Weibo and 2 is Tencent; a Weibo entry without a token starts authorization
    	// instead of sharing.
    	if (shareId == 1) {
    		// share to weibo
    		ShareData item = shares.get(position);
    		if (TextUtils.isEmpty(item.getToken())) {
        		this.showAuthentication();
        	} else {
        		this.shareToWeibo(item);
        	}
    	} else if (shareId == 2) {
    		// share to Tencent
    		shareToTencent();
    	}
    }
    	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean isHandled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                 && event.getRepeatCount() == 0) {
           finish();
           isHandled = true;
       } else {
    	   isHandled = super.onKeyDown(keyCode, event);
       }
        
        return isHandled;
    }
    
    private void initializeData() {
    	CarKeeperApplication carApp = (CarKeeperApplication) this
        		.getApplication();
    	String token = "";
    	String secret = "";
    	// stored as "token,secret"
    	String result = carApp.getConfig().getConfig("WeiboToken");
    	if (!TextUtils.isEmpty(result)) {
    		// Only exactly two parts are accepted, otherwise token and secret stay empty and the
    		// entry shows as not connected. For example, "abc,def" gives token abc and secret def.
    		String[] results = result.split(TOKEN_SPLIT);
    		if (results != null && results.length == 2) {
    			token = results[0];
    			secret = results[1];
    		}
    	}
    	shares = new ArrayList<ShareData>();
    	shares.add(new ShareData(1, this.getResources().getString(
                        R.string.share_weibo), R.drawable.list_weibo, token, secret));
    }
    
    private void dataBindToList() {
    	if (shares != null) {
        	// A new adapter is built on every bind so that changed token state is rendered.
        	ShareListAdapter shareAdapter = new ShareListAdapter(shares, ShareListActivity.this);
        	setListAdapter(shareAdapter.getCarAdapter());
        }
    }
    
    private void showAuthentication() {
    	ConnectionUtils connection = new ConnectionUtils(ShareListActivity.this);
        boolean connected = connection.isNetworkAvailable();
        if (!connected) {
        	connection.showSettingDialog();
        } else {
        	Weibo weibo = Weibo.getInstance();
        	weibo.setupConsumerConfig(WEIBO_APP_KEY, WEIBO_APP_SECRET);
        	
        	try {
				// Gets a request token tied to the callback URL; the mobile-display authorize URL
				// then carries it to the web view.
				RequestToken requestToken = weibo.getRequestToken(
						ShareListActivity.this, 
						Weibo.APP_KEY, 
						Weibo.APP_SECRET, 
						URL_ACTIVITY_CALLBACK);
				Uri uri = Uri.parse(Weibo.URL_AUTHORIZE 
	                    + "?display=mobile&oauth_token=" 
	                    + requestToken.getToken());
				Intent intent = new Intent(ShareListActivity.this, 
						ShareAuthorizeActivity.class);
				intent.putExtra(ShareAuthorizeActivity.INTENT_EXTRA_URL, uri.toString());
				this.startActivity(intent);
				// This screen finishes here; the user comes back through the callback URI, which
				// onStart then reads.
				this.finish();
				Toast.makeText(this, R.string.share_connecting, Toast.LENGTH_LONG).show();
			} catch (WeiboException e) {
				e.printStackTrace();
			}
        }
    }
    
    private void retrieveToken() {
    	// Only a launch carrying a data URI does anything here; a normal launch keeps the tokens
    	// loaded by initializeData.
    	Uri uri = getIntent().getData();
    	if (uri != null) {
    		String oauthVerifier = uri.getQueryParameter("oauth_verifier");
    		
    		Weibo weibo = Weibo.getInstance();
    		weibo.addOauthverifier(oauthVerifier);
    		try {
				// Exchanges the verifier for an access token on the singleton, copies it onto the
				// Weibo entry and saves "token,secret" under "WeiboToken" so initializeData finds
				// it next time.
				weibo.generateAccessToken(this, null);
	    		for (ShareData data : shares) {
	    			if (data.getId() == 1) {
	    				ShareData weiboData = shares.get(0);
	    	    		weiboData.setToken(weibo.getAccessToken().getToken());
	    	    		weiboData.setTokenSecret(weibo.getAccessToken().getSecret());
	    	    		
	    	    		CarKeeperApplication carApp = (CarKeeperApplication) this
	    	            		.getApplication();
	    	    		String tokens = weibo.getAccessToken().getToken() + TOKEN_SPLIT + weibo.getAccessToken().getSecret();
	    	    		carApp.getConfig().setConfig("WeiboToken", tokens);
	    	    		break;
	    			}
	    		}
			} catch (WeiboException e) {
				e.printStackTrace();
			}
    	}
    }
    
    private void shareToWeibo(ShareData data) {
    	Intent intent = new Intent(ShareListActivity.this, 
    			ShareContentActivity.class);
    	// Passes the token, secret and target id as extras; this list finishes once the share
    	// screen starts.
    	intent.putExtra(ShareContentActivity.INTENT_EXTRA_ACCESS_TOKEN, data.getToken());
    	intent.putExtra(ShareContentActivity.INTENT_EXTRA_TOKEN_SECRET, data.getTokenSecret());
    	intent.putExtra(ShareContentActivity.INTENT_EXTRA_SHARE_TO_ID, data.getId());
    	this.startActivity(intent);
    	this.finish();
    }
    
    private void shareToTencent() {
    	
    }
    
    private class ShareItemLongClickListener implements AdapterView.OnItemLongClickListener {
    	
    	DialogInterface.OnClickListener AlertDialogClickListener = new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The dialog holds a single item, so id 0 is the only choice, and it acts on the
				// entry at index 0.
				ShareData data = shares.get(0);
				switch (id) {
				case 0:
					if (TextUtils.isEmpty(data.getToken())) {
		        		showAuthentication();
		        	} else {
		        		// Disconnecting clears the token in memory and in the stored config, then
		        		// rebinds so the row shows as not connected.
		        		data.setToken(null);
		        		data.setTokenSecret(null);
		        		
		        		CarKeeperApplication carApp = (CarKeeperApplication) ShareListActivity.this
		                		.getApplication();
		        		carApp.getConfig().removeConfig("WeiboToken");
		        		
		        		ShareListActivity.this.dataBindToList();
		        	}
					break;
				default:
					break;
				}
			}
		};

		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View view, int position,
				long id) {
			ShareData data = shares.get(position);
			String[] items;
			// The single menu item's label depends on whether the entry already has a token.
			if (TextUtils.isEmpty(data.getToken())) {
				items = new String[] {getResources().getString(R.string.share_connect_it)};
			} else {
				items = new String[] {getResources().getString(R.string.share_disconnect_it)};
			}
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShareListActivity.this);
			alertDialog.setTitle(R.string.share_option);
			alertDialog.setItems(items, AlertDialogClickListener);
			alertDialog.show();
			
			// Returning true consumes the long press, so a normal item click does not fire as
			// well.
			return true;
		}

    }
}

/*
 * Checks network state through the system connectivity and Wi-Fi services, and shows a dialog that
 * can open the wireless settings screen. Each showSettingDialog overload resolves its message from
 * given text, a string resource or the default network_confirm string, then goes through show.
 */
package com.garmerex.carkeeper;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/* 网络工具类 */
public class ConnectionUtils {

	private Context context;
	
	public ConnectionUtils(Context ctx){
		context = ctx;
	}
	
	/* 判断网络是否可用 */
	public boolean isNetworkAvailable(){
		ConnectivityManager connection = (ConnectivityManager)
			context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connection.getActiveNetworkInfo();	
		// With no active network, getActiveNetworkInfo returns null, which counts as unavailable.
		if(info != null){
		   return	info.isAvailable();
		}else{
			return false;
		}		
	}
	
	/* 判断WIFI是否可用 */
	public boolean isWiFiActive(){
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE ); 
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();						    	
		// Missing connection info is treated as IP 0, so Wi-Fi counts as active only when it is
		// enabled and has a non-zero address.
		int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();  
		return wifiManager.isWifiEnabled()&&ipAddress != 0;
	}
	
	/* 显示未联网或联网无用的dialog */
	public void showSettingDialog(String message){
			show(message);
	}
	
	public void showSettingDialog(int resId){
		show(context.getResources().getString(resId));
	}
	
	public void showSettingDialog(){
		show(context.getResources().getString(R.string.network_confirm));
	}
	
	private void show(String msg){
		// AlertDialog.Builder needs a context that can host a dialog window, such as an Activity.
		Builder builder = new AlertDialog.Builder(context)
		.setTitle(R.string.network_off)
		.setMessage(msg);
		builder.setPositiveButton(R.string.network_go_setting, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(); 
				// Opens the settings app's wireless screen by explicit package and class name.
				ComponentName comp = new ComponentName("com.android.settings", 
				"com.android.settings.WirelessSettings"); 
				intent.setComponent(comp);
				intent.setAction(Intent.ACTION_VIEW); 
				context.startActivity(intent); 
			}
			
		});
		// A null listener makes the negative button just dismiss the dialog.
		builder.setNegativeButton(R.string.network_go_back, null);
		builder.show();
	}
}

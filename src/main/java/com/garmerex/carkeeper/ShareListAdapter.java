/*
 * Wraps a ShareData list in an ArrayAdapter whose rows show an icon, a name and a connection
 * label. The label reads connected or not connected, and its colour also depends on whether the
 * entry has a token. The activity calls getCarAdapter again after token changes to get a fresh
 * adapter.
 */
package com.garmerex.carkeeper;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ShareListAdapter {

	private Context context;
	private List<ShareData> shares;
	
	public ShareListAdapter(List<ShareData> shareList, Context context) {
		// Both arguments are required; a null argument fails at construction rather than when the
		// first row is drawn.
		if (shareList == null || context == null) {
			throw new NullPointerException();
		}		
		this.shares = shareList;
		this.context = context;
	}
	
	public ArrayAdapter<ShareData> getCarAdapter() {
		return new ListAdapter();
	}
	
	private class ListAdapter extends ArrayAdapter<ShareData> {

		public ListAdapter() {
			// The resource id 0 is never inflated by ArrayAdapter, because getView is overridden
			// and inflates its own row layout.
			super(context, 0, shares);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShareData data = shares.get(position);
			View view = LayoutInflater
			                .from(this.getContext()).inflate(
			                                R.layout.share_list_item, null);
			ImageView shareIcon = (ImageView) view.findViewById(R.id.share_list_item_icon);
			shareIcon.setImageResource(data.getIcon());
			TextView shareName = (TextView) view.findViewById(R.id.share_list_item_text);
			shareName.setText(data.getName());
			TextView shareConnection = (TextView) view.findViewById(R.id.share_list_item_connection);
			Resources res = this.getContext().getResources();
			// An empty or null token gives "not connected" in the light text colour; otherwise the
			// row shows "connected" in the active colour.
			String connection = TextUtils.isEmpty(data.getToken()) 
					? res.getString(R.string.share_not_connected)
					: res.getString(R.string.share_connected);
			shareConnection.setText(connection);
			int color = TextUtils.isEmpty(data.getToken()) 
					? res.getColor(R.color.app_textcolor_light)
					: res.getColor(R.color.app_active);
			shareConnection.setTextColor(color);
			return view;
		}
	}
}

/*
 * Builds a list of Style items from a JSON array, optionally filtered by name, and exposes it
 * through an ArrayAdapter whose rows show each name without an icon. getStyleAdapter rebuilds the
 * styles field and returns a new adapter over it, and getStyleByPosition reads that same list, so
 * it works only after getStyleAdapter has run and matches the adapter returned last.
 */
package com.garmerex.carkeeper.carinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garmerex.carkeeper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StyleHelper {
	private static final String NAME = "name";
	private static final String ID = "id";
	
	private Context context;
	private List<Style> styles;

	public StyleHelper(Context context) {
		this.context = context;
	}
	
	public Style getStyleByPosition(int position){
		return styles.get(position);
	}
	
	public ArrayAdapter<Style> getStyleAdapter(JSONArray styleJson, String search){
		styles = JsonToStyleLst(styleJson, search);
		return new StyleAdapter();
	}
	
	private List<Style> JsonToStyleLst(JSONArray jsonArray, String filterStr) {
		List<Style> tempLst = new ArrayList<Style>();
		try{
			Style style;
			JSONObject jsonStyle;
			// A JSONException on any entry, such as a missing name or id, stops parsing and
			// returns the styles collected so far.
			for(int i = 0; i < jsonArray.length(); i++){
				jsonStyle = jsonArray.getJSONObject(i);
				style = new Style(jsonStyle.getString(NAME));
				style.setId(jsonStyle.getInt(ID));
				// A null or empty filter keeps every style; otherwise matching ignores case, e.g.
				// filter "gt" keeps "2.0 GT".
				if(filterStr == null || filterStr.length() <= 0){
					tempLst.add(style);	
				}else{
					if(style.getName().toUpperCase().indexOf(filterStr.toUpperCase()) >= 0)
						tempLst.add(style);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return tempLst;
	}
	
	private class StyleAdapter extends ArrayAdapter<Style>{
		
		public StyleAdapter(){
			super(context, 0, styles);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call from the layout the brand and series lists
			// also use.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.select_car_from_server_list_item, null);
			TextView nameTxtView = (TextView)convertView.findViewById(R.id.item_name_text_view);
			Style style = getItem(position);
			nameTxtView.setText(style.getName());
			// Styles are listed without an icon.
			convertView.findViewById(R.id.item_ico_image_view).setVisibility(View.GONE);
			return convertView;
		}
	}
}

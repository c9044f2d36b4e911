/*
 * Turns a JSON array of brand objects into a list of Brand items, optionally narrowed by a search
 * string, and shows that list in a list view through an ArrayAdapter. getBrandAdapter rebuilds the
 * shared brands field and returns a new adapter over that same list, which getBrandByPosition also
 * reads.
 */
package com.garmerex.carkeeper.carinfo;

import android.content.Context;
import android.text.TextUtils;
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

public class BrandHelper {
	private static final String NAME = "name";
	private static final String ID = "id";
	private static final String INDEX = "index";
	private Context context;
	private List<Brand> brands;

	public BrandHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Valid only after getBrandAdapter has built the list. Positions match the adapter's because
	 * both share that list.
	 */
	public Brand getBrandByPosition(int position){
		return brands.get(position);
	}
	
	public ArrayAdapter<Brand> getBrandAdapter(JSONArray brandJson, String search){
		// Each call replaces the list, so positions passed to getBrandByPosition refer to the
		// adapter returned most recently.
		brands = JsonToBrandLst(brandJson, search);
		return new BrandAdapter();
	}
	
	private List<Brand> JsonToBrandLst(JSONArray jsonArray, String filterStr) {
		List<Brand> tempLst = new ArrayList<Brand>();
		try{
			Brand brand;
			JSONObject jsonBrand;
			// A JSONException on any entry, such as a missing name, id or index key, ends the
			// loop, and the brands parsed so far are returned.
			for(int i = 0; i < jsonArray.length(); i++){
				jsonBrand = jsonArray.getJSONObject(i);
				brand = new Brand(jsonBrand.getString(NAME));
				brand.setId(jsonBrand.getInt(ID));
				brand.setIndex(jsonBrand.getString(INDEX));
				// A non-empty filter keeps a brand when its stored index equals the upper-cased
				// filter, which is case-sensitive, or when its name contains the filter ignoring
				// case; e.g. filter "b" keeps index "B" and name "Xbz".
				if(!TextUtils.isEmpty(filterStr)){
					boolean indexEquals = brand.getIndex().equals(filterStr.toUpperCase());
					boolean nameContains = brand.getName().toUpperCase().indexOf(filterStr.toUpperCase()) >= 0;
					if(indexEquals || nameContains)
						tempLst.add(brand);
				}else{
					tempLst.add(brand);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return tempLst;
	}
	
	private class BrandAdapter extends ArrayAdapter<Brand>{
		
		public BrandAdapter(){
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, brands);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, and its text reads "(index)name", e.g.
			// "(B)Xbz".
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.select_car_from_server_list_item, null);
			TextView nameTxtView = (TextView)convertView.findViewById(R.id.item_name_text_view);
			Brand brand = getItem(position);
			String text = "(" + brand.getIndex() + ")" + brand.getName();
			nameTxtView.setText(text);
			return convertView;
		}
	}
}

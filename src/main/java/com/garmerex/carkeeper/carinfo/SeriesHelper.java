/*
 * Builds a list of Series items from a JSON array, optionally filtered by name, and exposes it
 * through an ArrayAdapter that shows each name in a list row. getSeriesAdapter rebuilds the
 * serieses field and returns a new adapter over it, and getSeriesByPosition reads that same list,
 * so it works only after getSeriesAdapter has run and matches the adapter returned last.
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

public class SeriesHelper {
	private static final String NAME = "name";
	private static final String ID = "id";
	
	private Context context;
	private List<Series> serieses;

	public SeriesHelper(Context context) {
		this.context = context;
	}
	
	public Series getSeriesByPosition(int position){
		return serieses.get(position);
	}
	
	public ArrayAdapter<Series> getSeriesAdapter(JSONArray seriesJson, String search){
		serieses = JsonToSeriesLst(seriesJson, search);
		return new SeriesAdapter();
	}
	
	private List<Series> JsonToSeriesLst(JSONArray jsonArray, String filterStr) {
		List<Series> tempLst = new ArrayList<Series>();
		try{
			Series series;
			JSONObject jsonSeries;
			// A JSONException on any entry, such as a missing name or id, stops parsing and
			// returns the series collected so far.
			for(int i = 0; i < jsonArray.length(); i++){
				jsonSeries = jsonArray.getJSONObject(i);
				series = new Series(jsonSeries.getString(NAME));
				series.setId(jsonSeries.getInt(ID));
				// A null or empty filter keeps every series; otherwise a series is kept when its
				// name contains the filter ignoring case, e.g. filter "s" keeps "Class S".
				if(TextUtils.isEmpty(filterStr)){
					tempLst.add(series);	
				}else{
					if(series.getName().toUpperCase().indexOf(filterStr.toUpperCase()) >= 0)
						tempLst.add(series);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return tempLst;
	}
	
	private class SeriesAdapter extends ArrayAdapter<Series>{
		
		public SeriesAdapter(){
			super(context, 0, serieses);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the same row layout as the brand list, inflated fresh on each call, and shows
			// only the name.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.select_car_from_server_list_item, null);
			TextView nameTxtView = (TextView)convertView.findViewById(R.id.item_name_text_view);
			Series series = getItem(position);
			nameTxtView.setText(series.getName());
			return convertView;
		}
	}
}

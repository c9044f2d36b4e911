/*
 * Wraps a car list in an ArrayAdapter for a Spinner, using layout resources from the caller for
 * the closed view and for the drop-down rows. getCarAdapter creates the adapter and applies the
 * drop-down resource before returning it. Both view methods let ArrayAdapter inflate or reuse the
 * row, then overwrite its text with the car's name.
 */
package com.garmerex.carkeeper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.garmerex.carkeeper.data.Car;

import java.util.List;

public class CarSpinnerAdapter {
	private List<Car> cars;	
	private Context context = null;
	private int dropDownViewResource;
	private int textViewResource;
	
	public CarSpinnerAdapter(List<Car> c,Context ctx, int textViewResId, int dropDownViewResId){
		if(c == null){
			throw new NullPointerException();
		}
		cars = c;
		context = ctx;
		textViewResource = textViewResId;
		dropDownViewResource = dropDownViewResId;
	}

	public ArrayAdapter<Car> getCarAdapter(){
		SnipperAdapter adapter = new SnipperAdapter();
		adapter.setDropDownViewResource(dropDownViewResource);
		return adapter;
	}

	private class SnipperAdapter extends ArrayAdapter<Car>{
		public SnipperAdapter(){
			super(context,textViewResource,cars);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// The cast needs the drop-down layout's root view to be a CheckedTextView.
			View view = super.getDropDownView(position, convertView, parent);
			Car car = cars.get(position);
			CheckedTextView check = (CheckedTextView)view;
			check.setText(car.getName());
			return view;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Car car = cars.get(position);
			View carItemView = super.getView(position, convertView, parent);
			// The cast needs the textViewResource layout's root view to be a TextView.
			TextView textView = (TextView)carItemView;
			textView.setText(car.getName());
			return carItemView;
		}
	}	
}

/*
 * Builds an ArrayAdapter that shows each car as a list row with its name, a formatted total amount
 * and, for the default car, a different icon. The constructor takes two parallel lists, cars and
 * their totals, and getView reads both at the same position, so the totals must be in car order.
 * getCarAdapter returns a fresh adapter backed by the same car list each time.
 */
package com.garmerex.carkeeper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.carkeeper.data.Car;

import java.text.DecimalFormat;
import java.util.List;

public class CarListAdapter{
	private List<Car> cars;	
	private Context context = null;
	private List<Double> totalAmount = null;

	
	public CarListAdapter(List<Car> c,Context ctx, List<Double> carTotal){
		// The non-short-circuit | evaluates both checks; only the lists are checked, so a null ctx
		// is accepted here.
		if(c == null | carTotal == null){
			throw new NullPointerException();
		}
		// Totals are matched to cars by index, so a length mismatch would misalign amounts or run
		// past the end of a list.
		if(c.size() != carTotal.size()){
			throw new IllegalArgumentException();
		}
		cars = c;
		context = ctx;
		totalAmount = carTotal;
	}

	public ArrayAdapter<Car> getCarAdapter(){
		return new ListAdapter();
	}

	private class ListAdapter extends ArrayAdapter<Car>{
		DecimalFormat decimalFormat = new DecimalFormat("#0.00");
		public ListAdapter(){
			super(context,0,cars);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Car car = cars.get(position);
			double amount = totalAmount.get(position);
			// A new row is inflated on every call; convertView is never reused.
			View carItemView = LayoutInflater.from(getContext()).inflate(R.layout.manage_car_list_item,null);
			TextView nameTextView = (TextView)carItemView.findViewById(R.id.manage_car_list_item_text);
			nameTextView.setText(car.getName());
			TextView amountTextView = (TextView)carItemView.findViewById(R.id.manage_car_list_item_amount);
			// The formatted amount is appended to whatever text the layout puts in the amount
			// view, so that text acts as a prefix; with "#0.00", 12.5 gives "12.50" and 0.7 gives
			// "0.70".
			String str = amountTextView.getText().toString();
			amountTextView.setText(str+decimalFormat.format(amount));
			if(car.isDefault()){
				ImageView imageView = ((ImageView)carItemView.findViewById(R.id.manage_car_list_item_icon));
				imageView.setImageResource(R.drawable.more_car);				
			}
			return carItemView;
		}
	}	
}

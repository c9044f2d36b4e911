/*
 * Builds the grouped list for a detail screen. The constructor walks the consumptions once and
 * produces one flat list in which a date-and-weekday header string comes before the entries of
 * that day. The inner ArrayAdapter draws String elements as non-clickable separators and
 * Consumption elements as rows with icon, type name, time, retailer, mileage, memo and amount.
 * Every adapter returned shares the same backing list, so a removal through it is also seen by
 * getItemByPosition.
 */
package com.garmerex.carkeeper;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.carkeeper.data.Consumption;
import com.garmerex.carkeeper.data.FuelConsumption;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DetailGroupListAdapter {

	/**
	 * Mixed list: String elements are day headers and every other element is a Consumption.
	 * Positions here match adapter positions.
	 */
	private List<Object> listObjects;
	private Context context;
	private Resources resources;

	public DetailGroupListAdapter(Context c, List<Consumption> consumptions) {
		super();
		context = c;
		resources = context.getResources();

		listObjects = new ArrayList<Object>();
		String formatString = resources.getString(R.string.format_date);
		// contains scans the whole list, so a header is added only the first time its day is seen.
		// A later entry of the same day goes after whatever element comes before it, so groups
		// stay together only when the input is in date order.
		for (Consumption consumption : consumptions) {
			String header = dateToString(consumption.getOccur(), formatString) + " "
					+ getWeekString(consumption.getOccur());
			if (listObjects.contains(header) == false) {
				listObjects.add(header);
			}
			listObjects.add(consumption);
		}
	}

	/**
	 * Each call wraps the same listObjects rather than a copy.
	 */
	public ArrayAdapter<?> getDetailGroupListAdapter() {
		return new GroupListAdapter(context, listObjects);
	}

	public Object getItemByPosition(int position) {
		return listObjects.get(position);
	}

	private String dateToString(Date date, String formatString) {
		SimpleDateFormat format = new SimpleDateFormat(formatString);
		return format.format(date);
	}

	/**
	 * Returns the weekday name from a resource array indexed with Sunday first.
	 */
	private String getWeekString(Date date) {
		String[] week = resources.getStringArray(R.array.display_week_name);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so a Monday gives 2 - 1 = index 1, and
		// the array needs seven names.
		int weekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (weekIndex < 0) {
			weekIndex = 0;
		}
		return week[weekIndex];
	}

	private class GroupListAdapter extends ArrayAdapter<Object> {

		public GroupListAdapter(Context context, List<Object> objects) {
			super(context, 0, objects);
		}

		@Override
		public boolean isEnabled(int position) {
			// Header strings are disabled so they cannot be selected.
			Object object = getItem(position);
			return object instanceof String ? false : super.isEnabled(position);
		}

		@Override
		public void remove(Object object) {
			// Removes an entry and, when it was the last one under its header, the header too, so
			// no empty group stays visible. Expects object to be present and not first, since i -
			// 1 is read directly.
			int i = listObjects.indexOf(object);
			Object previous = listObjects.get(i - 1);
			if (previous instanceof String) {
				Object next = i + 1 >= listObjects.size() ? null : listObjects
						.get(i + 1);
				// A missing next element or another header means the group held only this entry.
				if (next == null || next instanceof String) {
					listObjects.remove(previous);
				}
			}
			listObjects.remove(object);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			Object object = getItem(pos);

			// convertView is not reused; a fresh layout is inflated on each call, so header and
			// item layouts are never mixed.
			if (object instanceof String) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.detail_list_separator, null);
				TextView separatorText = (TextView) view
						.findViewById(R.id.list_separator_text);
				separatorText.setText(object.toString());
			} else {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.detail_list_item, null);
				ImageView typeIcon = (ImageView) view
						.findViewById(R.id.detail_list_item_icon);
				TextView typeName = (TextView) view
						.findViewById(R.id.detail_list_item_type_name);
				TextView amount = (TextView) view
						.findViewById(R.id.detail_list_item_amount);
				TextView content = (TextView) view
						.findViewById(R.id.detail_list_item_memo);

				typeIcon.setImageResource(Utitily
						.getListCategoryIcon(((Consumption) object).getType()));
				typeName.setText(Utitily
						.getConsumptionName(((Consumption) object).getType()));
				String formatString = resources
						.getString(R.string.format_time);
				String time = dateToString(((Consumption) object).getOccur(),
						formatString);
				// Retailer text is left out when the retailer, its name, or the name text is null
				// or empty. Each step looks further only if the step before found a value.
				boolean retailerIsEmpty = ((Consumption) object).getRetailer() == null ? true
						: false;
				retailerIsEmpty = retailerIsEmpty ? retailerIsEmpty
						: ((Consumption) object).getRetailer().getName() == null;
				retailerIsEmpty = retailerIsEmpty ? retailerIsEmpty
						: ((Consumption) object).getRetailer().getName()
								.equals("");
				String retailer = retailerIsEmpty ? ""
						: " "
								+ resources
										.getString(R.string.detail_group_adapter_retailer_space)
								+ ((Consumption) object).getRetailer()
										.getName();

				// A memo is wrapped in parentheses, e.g. "wash" becomes " (wash)".
				boolean memoIsEmpty = ((Consumption) object).getMemo() == null ? true
						: false;
				memoIsEmpty = memoIsEmpty ? memoIsEmpty
						: ((Consumption) object).getMemo().equals("");
				String memo = memoIsEmpty ? "" : " ("
						+ ((Consumption) object).getMemo() + ")";

				String mileage = "";
				// Mileage appears only for fuel entries with a non-negative reading; a negative
				// value hides it.
				if ((object instanceof FuelConsumption)
						&& (((FuelConsumption) object).getMileage() >= 0)) {
					mileage = " "
							+ resources
									.getString(R.string.detail_group_adapter_mileage_space)
							+ " " + ((FuelConsumption) object).getMileage();
				}

				// The pieces are joined in a fixed order, e.g. time "08:15", a retailer, mileage
				// 1200 and memo give "08:15 <retailer label><name> <mileage label> 1200 (memo)".
				String contentString = time + retailer + mileage + memo;
				content.setText(contentString);
				// Two decimals are always shown: 12.5 becomes "12.50" and 3 becomes "3.00".
				DecimalFormat decimalFormat = new DecimalFormat("0.00");
				String amountString = decimalFormat
						.format(((Consumption) object).getAmount());
				amount.setText(amountString);
			}

			return view;
		}
	}
}

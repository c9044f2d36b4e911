/*
 * Supplies a four-cell quick-start grid: a first "select type" cell, then up to three consumption
 * types, padded with blank cells. The constructor builds the cell list once; getAdapter wraps it
 * in an ArrayAdapter whose getView draws each cell, and getItembyPosition returns the same raw
 * entry so a click can be told apart by its type.
 */
package com.garmerex.carkeeper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.carkeeper.data.ConsumptionType;

import java.util.ArrayList;
import java.util.List;

public class QuickStartGridAdapter {

    /**
     * Holds Integer -1 for the select cell, ConsumptionType entries, and Integer 0 for the blank
     * cells.
     */
    private List<Object> types = new ArrayList<Object>();
    private Context context;
	
    public QuickStartGridAdapter(Context context, List<ConsumptionType> types){
        this.types.add(0, -1);
        for (int i = 0; i < types.size() && i < 3; i++){
            this.types.add(types.get(i));
        }

        // Example: two types give [-1, t0, t1, 0]; five types give [-1, t0, t1, t2], the rest
        // being dropped by the i < 3 bound.
        while (this.types.size() < 4){
            this.types.add(0);
        }
        
        this.context = context;
    }

    public Object getItembyPosition(int position){
        return types.get(position);
    }

    public ArrayAdapter<?> getAdapter(){
        return new GridAdapter();
    }
    
    private class GridAdapter extends ArrayAdapter<Object>{

        public GridAdapter() {
            // Resource id 0 is never used to inflate anything, because getView is overridden.
            super(context, 0, types);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.quick_start_item, null);
            ImageView image = (ImageView) view
                    .findViewById(R.id.quick_start_item_image);
            TextView text = (TextView) view
                    .findViewById(R.id.quick_start_item_text);
            Object object = types.get(position);

            if (object instanceof Integer){
                
                // Integer 0 cells leave the inflated layout unchanged; only the -1 cell gets the
                // add icon and select text.
                if (((Integer) object) != 0){
                    text.setVisibility(TextView.VISIBLE);
                    image.setImageResource(R.drawable.add);
                    text.setText(R.string.type_select);
                }
            } else {
                text.setVisibility(TextView.VISIBLE);
                ConsumptionType type = (ConsumptionType)types.get(position);
                image.setImageResource(Utitily.getConsumptionIcon(type));
                text.setText(Utitily.getConsumptionName(type));
            }
            return view;
        }

    }
    
}

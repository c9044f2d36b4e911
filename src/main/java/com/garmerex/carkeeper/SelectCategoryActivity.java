/*
 * Shows the expense categories the caller does not use yet and returns the one the user picks.
 * onCreate builds the full category list in a fixed order. It removes the types passed in the
 * intent extra and turns each remaining type into an icon-and-text row map for a SimpleAdapter.
 * The inner click listener maps the tapped row's position back to consumptionTypeList and puts
 * that type on the result intent before finishing.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.garmerex.carkeeper.data.ConsumptionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectCategoryActivity extends Activity {
    
    /**
     * Intent extra name for existing types
     */
    public static final String EXIST_TYPES_INTENT_EXTRA_NAME = "ExistingTypes";
    
    /**
     * These keys are shared by every row map and the adapter's "from" array, so they must match
     * for the icon and text to bind.
     */
    private static final String ITEM_IMAGE = "image";
    private static final String ITEM_TEXT = "text";
    
    /**
     * Holds the types still offered, in display order; row N of the list view is index N here,
     * which the click listener depends on.
     */
    private List<ConsumptionType> consumptionTypeList;
    private ListView categoryItemsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.select_category);
        ArrayList<HashMap<String, Object>> categoryItems = new ArrayList<HashMap<String, Object>>();
        categoryItemsList = (ListView) this.findViewById(R.id.category_items_list);
        
        // initialize category types
        consumptionTypeList = new ArrayList<ConsumptionType>();
        // Every category is added first, in this display order, and filtering happens afterwards.
        consumptionTypeList.add(ConsumptionType.FUEL);
        consumptionTypeList.add(ConsumptionType.PARKING);
        consumptionTypeList.add(ConsumptionType.TOLL);
        consumptionTypeList.add(ConsumptionType.MAINTAINANCE);
        consumptionTypeList.add(ConsumptionType.CLEANING);
        consumptionTypeList.add(ConsumptionType.REPAIR);
        consumptionTypeList.add(ConsumptionType.VIOLATION);
        consumptionTypeList.add(ConsumptionType.INSURANCE);
        consumptionTypeList.add(ConsumptionType.PURCHASE);
        consumptionTypeList.add(ConsumptionType.TAX);
        consumptionTypeList.add(ConsumptionType.OTHER);
        
        // The extra must be present, because the loop below iterates it directly and a missing
        // extra makes it throw.
        List<ConsumptionType> existingTypes = 
                        (List<ConsumptionType>) this.getIntent()
                                                    .getSerializableExtra(SelectCategoryActivity.EXIST_TYPES_INTENT_EXTRA_NAME);
        
        // remove(Object) drops one matching entry, and a type that is not in the list changes
        // nothing. For example, passing [FUEL, TOLL] leaves nine rows, starting with PARKING.
        for (ConsumptionType consumptionType : existingTypes) {
            // Remove existing items in the array list
            consumptionTypeList.remove(consumptionType);
        }
        
        Resources resources = this.getResources();
        for (ConsumptionType consumptionType : consumptionTypeList) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Each row carries a drawable id for its icon and a name looked up from the type's
            // string resource id.
            map.put(ITEM_IMAGE, Utitily.getListCategoryIcon(consumptionType));
            map.put(ITEM_TEXT, resources.getString(Utitily
                                .getConsumptionName(consumptionType)));
            categoryItems.add(map);
        }
        
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, 
                categoryItems, R.layout.select_category_item, 
                new String[] {ITEM_IMAGE, ITEM_TEXT}, 
                new int[] {R.id.select_category_item_icon, R.id.select_category_item_text});
        categoryItemsList.setAdapter(simpleAdapter);
        categoryItemsList
                        .setOnItemClickListener(new CategoryItemsListItemClickListener());
    }
    
    /**
     * Back without key repeat closes the screen with no result set and reports the key as not
     * handled; other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            this.finish();
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        
        return returnValue;
    }
    
    private class CategoryItemsListItemClickListener implements
                    AdapterView.OnItemClickListener {
        
        @Override
        public void onItemClick(AdapterView<?> adapter, View listItem,
                        int position, long id) {
            // The adapter rows were built from this list in the same order, so the position yields
            // the type shown on the tapped row.
            ConsumptionType type = consumptionTypeList.get(position);
            // The launching intent is reused as the result, so the caller gets back its own extras
            // plus the chosen type under "Consumption".
            Intent intent = SelectCategoryActivity.this.getIntent();
            intent.putExtra("Consumption", type);
            SelectCategoryActivity.this.setResult(Activity.RESULT_OK, intent);
            SelectCategoryActivity.this.finish();
        }
    }
    
}

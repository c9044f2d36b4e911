/*
 * Shows the stored retailers in a list and returns one to the activity that started this page,
 * either when a row is tapped or when a new name is typed and saved. The result goes back in the
 * launching intent under RETAILER_INTENT_EXTRA_NAME with RESULT_OK. Each row's star image toggles
 * that retailer's favorite flag, writes the change through the retailer helper and updates the
 * icon in place.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmerex.carkeeper.data.Retailer;
import com.garmerex.carkeeper.data.RetailerHelper;

import java.util.List;

public class RetailerActivity extends Activity {
    // Public final field
    public static final String RETAILER_INTENT_EXTRA_NAME = "Retailer";

    // Private views
    private ListView retailerList;
    private EditText newRetailerEditText;
    private Button saveButton;

    // Private field
    private RetailerHelper retailerHelper;
    private List<Retailer> retailers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.retailer);

        // Bind DAO helper
        retailerHelper = ((CarKeeperApplication) getApplication()).getRetailerHelper();
        this.retailers = retailerHelper.getRetailerList();

        // Bind view
        retailerList = (ListView) findViewById(R.id.retailer_list);
        newRetailerEditText = (EditText) findViewById(R.id.new_retailer_eit_text);
        saveButton = (Button) findViewById(R.id.save_button);

        // Register event
        saveButton.setOnClickListener(new SaveButtonClickListener());
        retailerList.setOnItemClickListener(new RetailerListItemClickListener());

        // Little tricky
        newRetailerEditText.clearFocus();

        // Bind list adapter
        this.dataBindToRetailerList();
    }

    private void dataBindToRetailerList() {
        // The adapter gets its own list from the helper while the click handlers read retailers by
        // position, so both lists must be in the same order.
        RetailerAdapter retailAdapter = new RetailerAdapter(
                getApplicationContext(), 
                retailerHelper.getRetailerList());
        this.retailerList.setAdapter(retailAdapter);
        this.retailerList.requestFocus();
    }

    private class SaveButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Intent intent = getIntent();

            // An empty name still sends RESULT_OK, but without the extra, so the caller has to
            // handle a result with no retailer.
            if (!newRetailerEditText.getText().toString().equals("")) {
                Retailer retailer = new Retailer(newRetailerEditText.getText().toString());
                // putExtra accepts the Retailer object, so it travels to the caller as Parcelable
                // or Serializable data.
                intent.putExtra(RetailerActivity.RETAILER_INTENT_EXTRA_NAME, retailer);
            }

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private class RetailerListItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> adapter, View view, int position,
                long id) {
            Intent intent = getIntent();

            // The tapped row's position indexes the list loaded in onCreate.
            intent.putExtra(RETAILER_INTENT_EXTRA_NAME, retailers.get(position));

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private class RetailerAdapter extends ArrayAdapter<Retailer> {
        public RetailerAdapter(Context context, List<Retailer> objects) {
            // Layout id 0 is never used because getView inflates each row itself.
            super(context, 0, objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Retailer retailer = getItem(position);

            // A new row is inflated on every call; convertView is not reused.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.retailer_list_item, null);
            TextView textView = (TextView) convertView.findViewById(R.id.retailer_item_name_text);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.retailer_item_fav_image);
            textView.setText(retailer.getName());
            imageView.setOnClickListener(new ImageButtonOnClickListener());

            if (retailer.isFavorite()) {
                imageView.setImageResource(R.drawable.list_start);
            } else {
                imageView.setImageResource(R.drawable.list_start_gray);
            }

            return convertView;
        }

        private class ImageButtonOnClickListener implements View.OnClickListener {
            public void onClick(View v) {
                // The star's parent row is resolved back to its position, which then indexes
                // retailers, so the toggled object is the one shown in that row.
                View view = (View) v.getParent();
                int position = retailerList.getPositionForView(view);
                Retailer retailer = retailers.get(position);

                retailer.setFavorite(! retailer.isFavorite());

                // The change is written to storage right away, and the icon below is updated
                // directly instead of rebuilding the list.
                retailerHelper.updateRetailer(retailer);

                if (retailer.isFavorite()) {
                    ((ImageView) v).setImageResource(R.drawable.list_start);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.list_start_gray);
                }
            }
        }
    }
}

/*
 * Shows the app's "more" menu as a list of text-and-icon rows built from one table, and starts the
 * matching screen or action when a row is tapped. Each row of optionIds holds a string id, a
 * drawable id and an item code; the list position selects the row and the code selects the action,
 * so rows can be reordered without changing the switch. Back finishes the activity.
 */
package com.garmerex.carkeeper;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.SimpleAdapter;

import com.garmerex.carkeeper.backup.BackupActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreActivity extends ListActivity {
	/**
	 * Map keys that the SimpleAdapter binds to the text and icon views of each row.
	 */
	private static final String ITEM_TEXT = "Text";
	private static final String ITEM_ICON = "Icon";
	/**
	 * Item codes kept in the third column of optionIds; they are matched by value, not by list
	 * position.
	 */
	private static final int CAR_ITEM =1;
	private static final int BACKUP_ITEM = 3;
	private static final int RECOMEND_ITEM = 4;
	private static final int FEEDBACK_ITEM = 5;
	private static final int UPGRADE_ITEM = 6;
	private static final int ABOUT_ITEM = 7;
	/**
	 * Rows are {text string id, icon drawable id, item code}; the order of rows here is the order
	 * on screen.
	 */
	private int[][] optionIds;
	private SimpleAdapter  adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		
		   optionIds = new int[][]{
				{R.string.more_car , R.drawable.more_car, CAR_ITEM},
				{R.string.more_backup, R.drawable.more_upgrade, BACKUP_ITEM},
                {R.string.more_recommend, R.drawable.more_recommend, RECOMEND_ITEM},
                {R.string.more_feed_back, R.drawable.more_feedback, FEEDBACK_ITEM},
                {R.string.more_upgrade, R.drawable.more_upgrade, UPGRADE_ITEM},
                {R.string.more_about, R.drawable.more_about, ABOUT_ITEM}
                };
         
               Resources resources = getResources();

               // Create a ArrayList to save the List Items
               List<HashMap<String,Object>> optionItems = new ArrayList<HashMap<String,Object>>();
               
               // Create a Map 
               for (int i = 0; i < optionIds.length; i++){
                       HashMap<String, Object> map = new HashMap<String, Object>();
                       map.put(ITEM_TEXT, resources.getString(optionIds[i][0]));
                       // The icon is stored as its resource id; SimpleAdapter sets an int value on
                       // an ImageView as an image resource.
                       map.put(ITEM_ICON, optionIds[i][1]);
                       optionItems.add(map);
               }
               
               // Create SimpleAdapter
               adapter = new SimpleAdapter (
                               this,
                               optionItems,
                               R.layout.more_list_item,
                               new String[] {ITEM_TEXT, ITEM_ICON},
                               new int[] {R.id.more_list_item_text, R.id.more_list_item_icon}
                               );
               
               // Bind Data to ListView
               setListAdapter(adapter);
               getListView().setOnItemClickListener(new ListOnItemClickListener());

	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// If it's the Back key, finish the activity without consuming the event
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	finish();
            handled = false;
	    } else {
	    	handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
    }
	
	private class ListOnItemClickListener implements  OnItemClickListener  {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is valid for optionIds because the adapter list was built from it one
			// to one; a code with no case below does nothing.
			int itemId = optionIds[position][2];
			
			switch (itemId){
			case CAR_ITEM:
                Intent intent = new Intent(MoreActivity.this, ManageCarActivity.class);
                startActivity(intent);				
                break;
            case FEEDBACK_ITEM:
					Intent feedBackintent = new Intent();
					feedBackintent.setClass( MoreActivity.this, FeedBackActivity.class);
					MoreActivity.this.startActivity(feedBackintent);
                break;
            case RECOMEND_ITEM:
                // Sends a plain text subject and body through the system chooser, so the user
                // picks the app that shares it.
                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, MoreActivity.this.getResources().getString(R.string.more_recommend_title));
                sendIntent.putExtra(Intent.EXTRA_TEXT, MoreActivity.this.getResources().getString(R.string.more_recommend_content));
                MoreActivity.this.startActivity(Intent.createChooser(sendIntent, MoreActivity.this.getResources().getString(R.string.more_recommend)));
                break;
            case BACKUP_ITEM:
                Intent backupIntent = new Intent(MoreActivity.this, BackupActivity.class);
                startActivity(backupIntent);                
                break;
            case ABOUT_ITEM:
					Intent aboutintent = new Intent();
					aboutintent.setClass( MoreActivity.this, AboutActivity.class);
					MoreActivity.this.startActivity(aboutintent);
                break;
            case UPGRADE_ITEM:
            	// The upgrade flow runs through UpgradeHelper, built with this activity as its
            	// context.
            	final UpgradeHelper upGradeHelper = new UpgradeHelper(MoreActivity.this);
            	upGradeHelper.upgrade();
            	break;
			}
		}
	}
}

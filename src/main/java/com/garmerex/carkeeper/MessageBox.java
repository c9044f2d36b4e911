/*
 * Builds a centred toast that can show an icon to the left of its text; the string-resource
 * constructors load the text and forward to the main constructor, and show() displays the built
 * toast.
 */
package com.garmerex.carkeeper;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MessageBox{
	private Toast toast;
	/**
	 * Image types are platform drawable ids; an image id of 0 means no image is added.
	 */
	public static final int TYPE_INFO = android.R.drawable.ic_dialog_info;
	public static final int TYPE_ALERT = android.R.drawable.ic_dialog_alert;
	/**
	 * Durations are this class's own values, not Toast constants: only DURATION_LONG maps to
	 * Toast.LENGTH_LONG, and any other number, DURATION_SHORT included, gives LENGTH_SHORT.
	 */
	public static final int DURATION_SHORT = 3;
	public static final int DURATION_LONG = 6;

	public MessageBox(Context context, int messageId, int duration, int imageId ){
		this(context, context.getResources().getString(messageId), duration, imageId);
	}
	
	public MessageBox(Context context, int messageId, int duration){
		this(context, context.getResources().getString(messageId), duration, 0);
	}
	
	public MessageBox(Context context, String text, int duration){
		this(context,text,duration,0);
	}
	
	public MessageBox(Context context, String text, int duration, int imageId ){
		toast = Toast.makeText(context, text, duration == DURATION_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		LinearLayout toastView = (LinearLayout) toast.getView();
		// Text toasts of newer platforms have no default view: the message is then shown in a
		// view built here.
		if (toastView == null) {
			toastView = new LinearLayout(context);
			TextView textView = new TextView(context);
			textView.setText(text);
			toastView.addView(textView);
			toast.setView(toastView);
		}
		
		toastView.setOrientation(LinearLayout.HORIZONTAL);
		toastView.setGravity(Gravity.CENTER);
		
		if (imageId != 0){
			ImageView imageView = new ImageView(context);
			imageView.setPadding(0,0,8,0);
			imageView.setImageResource(imageId);
			// Inserting at index 0 of the horizontal layout places the icon before the text, and
			// its 8-pixel right padding separates the two.
			toastView.addView(imageView, 0);
		}
		
		toast.setGravity(Gravity.CENTER, 0, 0 );
	}

	public void show(){
		toast.show();
	}

}

/*
 * Shows the about screen, picking a portrait or landscape layout from the current orientation and
 * filling two link views plus a version line. Each link is a small HTML anchor that wraps an image
 * tag whose src is a drawable resource id written as a decimal string. imageGetter turns that
 * string back into a drawable when Html.fromHtml renders the snippet. initLayout runs at creation
 * and again on every configuration change the activity receives, so views and link fields are
 * rebuilt each time.
 */
package com.garmerex.carkeeper;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class AboutActivity extends Activity{
    private String sinaSource;
    private String tencentSource;
    private TextView sinaWeibo;
    private TextView tencentWeibo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initLayout();
    }
    
    /**
     * Each branch sets a fresh layout before the lookups below, so every findViewById reads views
     * from the layout just chosen; the landscape branch uses smaller images.
     */
    private void initLayout() {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.about_portrait);
            // Concatenating the int id gives the img tag a numeric src, which is the only form
            // imageGetter can parse.
            sinaSource = "<a href='http://weibo.com/sampleaccount'><img src='" + R.drawable.list_weibo + "'/></a>";
            tencentSource = "<a href='http://ti.3g.qq.com/touch/iphone/index.jsp?aid=touch_pub#personIndex/u=sampleaccount'><img src='" + R.drawable.list_qq + "'/></a>";
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.about_landscape);
            sinaSource = "<a href='http://weibo.com/sampleaccount'><img src='" + R.drawable.list_weibo_small + "'/></a>";
            tencentSource = "<a href='http://ti.3g.qq.com/touch/iphone/index.jsp?aid=touch_pub#personIndex/u=sampleaccount'><img src='" + R.drawable.list_qq_small + "'/></a>";
        }
        
        sinaWeibo = (TextView)findViewById(R.id.sina_weibo_text_view);
        tencentWeibo = (TextView)findViewById(R.id.tencent_weibo_text_view);
        
        sinaWeibo.setText(Html.fromHtml(sinaSource, imageGetter, null));   
        // LinkMovementMethod lets taps on the anchor follow its link; without it the text renders
        // but is not clickable.
        sinaWeibo.setMovementMethod(LinkMovementMethod.getInstance());
        
        tencentWeibo.setText(Html.fromHtml(tencentSource, imageGetter, null));   
        tencentWeibo.setMovementMethod(LinkMovementMethod.getInstance()); 

        // The version view comes from the just-inflated layout, so the app_version suffix is added
        // to the layout's own text once per call and never piles up on rotation.
        TextView version = (TextView)findViewById(R.id.version_text_view);
        version.setText(version.getText().toString() + 
                getResources().getString(R.string.app_version));

    }
    
    // Image sources in the HTML are drawable resource ids
    Html.ImageGetter imageGetter = new Html.ImageGetter() {   
        @Override  
        public Drawable getDrawable(String source) {   
            // Integer.parseInt throws NumberFormatException on a non-numeric src.
            int id = Integer.parseInt(source);
            Drawable d = getResources().getDrawable(id);
            // Html needs bounds on the drawable to lay it out; intrinsic size keeps the image at
            // its resource dimensions.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());  
            return d;   
        }   
    };   
}

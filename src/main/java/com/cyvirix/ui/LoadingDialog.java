/*
 * A progress dialog with a custom layout. Callers set the text, a fallback width and whether the
 * spinner shows, and onCreate applies these when the dialog is first built. The spinner size and
 * text size follow AppConfig.screenWidth when it is set. Any exception while setting up the views
 * is printed, and the dialog keeps whatever was applied before it.
 */
package com.cyvirix.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvirix.autoblurcamera.R;
import com.cyvirix.config.AppConfig;

public class LoadingDialog extends ProgressDialog
{
	Context context;
	String message = null;
	boolean showProgress = true;
	/**
	 * Only width is read, as the spinner fallback, and height is not read in this class.
	 */
	int width;
	int height;
	TextView messageView;
	ProgressBar progressBar;
	LinearLayout container;
	LinearLayout.LayoutParams  progressParams;
	
    public LoadingDialog(Context con) {
        super(con);
        this.context = con;
    }
    
    public void setDimensions(int width, int height) {
    	this.width = width;
    	this.height = height;
    }
    
    /**
     * The setters only store values, so they take effect only if called before onCreate runs, that
     * is, before the dialog is first shown.
     */
    public void setLoadingText(String message)
    {
        this.message = message;
    }
    
    public void setShowProgress(boolean show) {
    	this.showProgress = show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
  
        setContentView(R.layout.custom_progress_dialog);
        Typeface font;
        
        try
        {
            container = findViewById(R.id.phool_pattiContainer);
            setProgressStyle(R.style.SpinnerDialog);

            // The spinner side is a quarter of AppConfig.screenWidth when that is non-zero,
            // otherwise a quarter of the setDimensions width. For example, 800 gives 200x200. With
            // neither set, the size is 0x0.
            if(AppConfig.screenWidth!=0)
            	progressParams = new LinearLayout.LayoutParams(AppConfig.screenWidth/4, AppConfig.screenWidth/4);
            else
            	progressParams = new LinearLayout.LayoutParams(width/4, width/4);

                progressParams.gravity = Gravity.CENTER;

            
            // createFromAsset throws if the font file is missing, and the catch then leaves the
            // text size, spinner visibility, spinner size and message unset.
            font = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Regular.ttf");
            
            messageView = findViewById(R.id.textLoading);
            messageView.setTypeface(font);
            
            // The text is 25 dip when screenWidth is non-zero and 28 dip otherwise.
            if(AppConfig.screenWidth!=0)
            	messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            else 
            	messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
            
            progressBar = findViewById(R.id.progressBar);
            
            // showProgress defaults to true, so the spinner is visible unless
            // setShowProgress(false) was called.
            if(this.showProgress) {
            	progressBar.setVisibility(View.VISIBLE);
            }
            else
                progressBar.setVisibility(View.GONE);
      
            progressBar.setLayoutParams(progressParams);
            
            // Without setLoadingText, the layout's own text stays.
            if(this.message != null)  
            messageView.setText(this.message);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}

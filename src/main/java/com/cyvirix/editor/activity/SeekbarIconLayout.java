/*
 * A horizontal LinearLayout with weight sum 100 that keeps references to a SeekBar, a label
 * TextView and two strings, an icon default and a script path. init supplies a plain SeekBar and
 * TextView, which callers may replace through the setters. Neither view is added as a child here.
 */
package com.cyvirix.editor.activity;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekbarIconLayout extends LinearLayout
{
	Context context;
	String iconClickedDefault;
	String scriptPath;
	SeekBar seekbar;
	TextView iconName;
	
	public SeekbarIconLayout(Context context) 
	{
		super(context);
		this.context = context;
		init();
	}

	public void init()
	{
		seekbar = new SeekBar(context);
		iconName = new TextView(context);
		iconClickedDefault = null;
		scriptPath = null;
		this.setWeightSum(100);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}
	
	public String getIconClickedDefault()
	{
		return iconClickedDefault;
	}
	
	public TextView getIconName()
	{
		return iconName;
	}
	
	public String getScriptPath()
	{
		return scriptPath;
	}
	
	public SeekBar getSeekbar()
	{
		return seekbar;
	}
	
	public void setIconClickedDefault(String iconClickedDefault)
	{
		this.iconClickedDefault = iconClickedDefault;
	}
	
	public void setIconName(TextView iconName)
	{
		this.iconName = iconName;
	}
	
	public void setScriptPath(String scriptPath)
	{
		this.scriptPath = scriptPath;
	}
	
	/**
	 * Accepts only a NamedSeekBar, although the field is typed as SeekBar.
	 */
	public void setSeekbar(NamedSeekBar seekbar)
	{
		this.seekbar = seekbar;
	}
	
}

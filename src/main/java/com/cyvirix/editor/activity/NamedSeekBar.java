/*
 * A SeekBar that carries a name and an integer value of its own, reset to null and zero on
 * construction. The stored value is kept apart from the bar's progress.
 */
package com.cyvirix.editor.activity;

import android.content.Context;
import android.widget.SeekBar;

public class NamedSeekBar extends SeekBar
{
	Context context;
	String seekbarName;
	int seekbarValue;
	
	public NamedSeekBar(Context context) 
	{
		super(context);
		this.context = context;
		reset();
	}
	
	public void reset()
	{
		seekbarName = null;
		seekbarValue= 0;
	}
	
	public String getSeekbarName()
	{
		return seekbarName;
	}
	
	public int getSeekbarValue()
	{
		return seekbarValue;
	}
	
	public void setSeekbarName(String seekbarName)
	{
		this.seekbarName = seekbarName;
	}
	
	public void setSeekbarValue(int seekbarValue)
	{
		this.seekbarValue = seekbarValue;
	}
}

/*
 * A vertical LinearLayout that mostly holds data for one icon entry: an image, a label, a bitmap,
 * text, a level, a category and seekbar counts and names, reached through plain getters and
 * setters. initialize() sets the defaults: a fresh ImageView and TextView, a null bitmap and text,
 * type 0 and level -1. The two view setters also style the view they are given, so they depend on
 * setBitmap and setText having been called first.
 */
package com.cyvirix.editor.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SeekbarIconView extends LinearLayout {
    String category;
    Context context;
    int defaultValue;
    ImageView iconImage;
    TextView iconName;
    Bitmap bitmap;
    /**
     * Starts at -1 after initialize().
     */
    int myLevel;
    int noOfSeekbars;
    int numberUpperViewIcons;
    String seekbarName;
    int seekbarType;
    String tag;
    String text;
    int viewId;

    public SeekbarIconView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public void initialize() {
        this.tag = null;
        this.viewId = 0;
        this.iconImage = new ImageView(this.context);
        this.iconName = new TextView(this.context);
        this.bitmap = null;
        this.text = null;
        this.seekbarType = 0;
        this.myLevel = -1;
        setOrientation(VERTICAL);
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public String getCategory() {
        return this.category;
    }

    public int getDefault_value() {
        return this.defaultValue;
    }

    public ImageView getIconImage() {
        return this.iconImage;
    }

    public TextView getIconName() {
        return this.iconName;
    }

    @Override
    public int getId() {
        return this.viewId;
    }

    public int getMy_level() {
        return this.myLevel;
    }

    public int getNo_of_Seekbars() {
        return this.noOfSeekbars;
    }

    public int getNumber_upperViewIconsinSeekbarFragment() {
        return this.numberUpperViewIcons;
    }

    public String getSeekbar_name() {
        return this.seekbarName;
    }

    public int getSeekbar_type() {
        return this.seekbarType;
    }

    public String getTAG() {
        return this.tag;
    }

    public String getText() {
        return this.text;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDefault_value(int default_value) {
        this.defaultValue = default_value;
    }

    /**
     * Call setBitmap first. Without a bitmap, the image gets an opaque light-grey background
     * instead of content.
     */
    public void setIconImage(ImageView iconImage) {
        this.iconImage = iconImage;
        if (getBitmap() != null) {
            this.iconImage.setImageBitmap(getBitmap());
        } else {
            this.iconImage.setBackgroundColor(Color.argb(255, 245, 245, 245));
        }
    }

    /**
     * Precondition: setText must be called first with a non-null value, because the text is
     * checked with isEmpty(). An empty label is made non-clickable.
     */
    public void setIconName(TextView iconName) {
        this.iconName = iconName;
        this.iconName.setText(getText());
        if (getText().isEmpty()) {
            this.iconName.setClickable(false);
        }
    }

    /**
     * The id is stored in viewId and super.setId is never called. getId returns that same field,
     * so both overrides work on viewId rather than View's own id.
     */
    @Override
    public void setId(int id) {
        this.viewId = id;
    }

    public void setMy_level(int my_level) {
        this.myLevel = my_level;
    }

    public void setNo_of_Seekbars(int no_of_Seekbars) {
        this.noOfSeekbars = no_of_Seekbars;
    }

    public void setNumber_upperViewIconsinSeekbarFragment(int number_upperViewIconsinSeekbarFragment) {
        this.numberUpperViewIcons = number_upperViewIconsinSeekbarFragment;
    }

    public void setSeekbar_name(String seekbar_name) {
        this.seekbarName = seekbar_name;
    }

    public void setSeekbar_type(int seekbar_type) {
        this.seekbarType = seekbar_type;
    }

    public void setTAG(String tag) {
        this.tag = tag;
    }

    public void setText(String text) {
        this.text = text;
    }
}

/*
 * Builds and drives the slide-in control panel that sits under the camera preview: a row of icon
 * views in upperContainer and one or two named seekbar rows in seekbarContainer. Which icons
 * appear is chosen by the host activity's currentTool: blur-type icons, colour swatches or
 * shape/rotation buttons. The fragment reads its starting state from the host
 * BlurCamCameraActivity (seekMode, seekLabels, seekBarValues, currentBlurTag, blurReady and the
 * per-blur amount arrays). It reports every user action back through
 * OnSeekBarChangedListenerCamera. onCreateView must run before onActivityCreated, which builds the
 * views and fills seekbarRows; the seekbar callbacks and icon handlers then depend on that list
 * and on the child order inside seekbarContainer.
 */
package com.cyvirix.overgram.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;

import com.cyvirix.autoblurcamera.R;
import com.cyvirix.editor.activity.NamedSeekBar;
import com.cyvirix.editor.activity.SeekbarIconLayout;

import java.util.LinkedList;

/**
 * Seekbar, click and touch callbacks all route to this one instance, so each handler tells its
 * sources apart by tool name, view tag or view id.
 */
@SuppressLint("NewApi")
public class CameraSeekbarFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,View.OnTouchListener {

    /**
     * Default tint for icons and labels, also used to restore an icon when a touch ends.
     */
    int normalColor = Color.parseColor("#202743");
    /**
     * Highlight tint for the selected icon; onCreateView replaces it with the same value
     * normalColor holds before any view is built.
     */
    int pressedColor = Color.parseColor("#e91e63");
    /**
     * Screen-width fractions computed in onActivityCreated: width/99, width/48 and width/8 in that
     * order.
     */
    int tinyUnit, smallUnit, largeUnit;
    View rootView;
    int screenWidth;
    int selectedIndex = 0, seekCount, thumbWidth;
    /**
     * One entry per visible seekbar row, so its size is 1 or 2; a seekbar's id minus 8745 is its
     * index here, which the progress callbacks rely on.
     */
    LinkedList<SeekbarIconLayout> seekbarRows;
    /**
     * Holds the seekbar rows together with the Space views placed before and after each one; the
     * removal code finds spacers by fixed child positions.
     */
    LinearLayout seekbarContainer;
    /**
     * Holds the icon row for the current tool: blur types, colour swatches or shape and rotation
     * buttons.
     */
    LinearLayout upperContainer;
    /**
     * Vertical room left for the spacers once icons and thumbs are taken out of heightBudget; each
     * spacer gets a fraction of it.
     */
    int spacingHeight;
    /**
     * Total panel height budget in pixels, worked out from screen width and display density in
     * onActivityCreated.
     */
    double heightBudget;
    /**
     * Shared layout params objects; the seekbar, label and side-space params are reused by every
     * row, while spacer and icon params are recreated per view.
     */
    LinearLayout.LayoutParams seekbarParams;
    LinearLayout.LayoutParams labelParams;
    LinearLayout.LayoutParams spacerParams;
    LinearLayout.LayoutParams iconParams;
    LinearLayout.LayoutParams sideSpaceParams;
    LinearLayout.LayoutParams bottomSpaceParams;
    Typeface typeface;
    BitmapFactory.Options bitmapOptions;

    /**
     * Scratch references to the view most recently built; each build step overwrites them, so they
     * only point at the last row.
     */
    NamedSeekBar seekbar;
    ImageView iconView;
    TextView nameLabel;
    String noEffectLabel = "no effect";
    int labelTextSize = 13;
    Space spaceSide, spaceBottom, spaceBefore;
    /**
     * Each entry holds four comma-separated integers that the swatch builder parses as alpha, red,
     * green, blue; the whole string is also what onColorSelected receives. The entry's index plus
     * 136 becomes the swatch view's id.
     */
    public String[] argbColors = {"255,255,255,255", "255,159,159,159", "255,109,109,109", "255,51,51,51", "255,0,0,0",
            "255,247,169,176", "255,233,76,86", "255,239,0,24", "255,174,9,31", "255,94,0,10",
            "255,236,212,182", "255,241,171,91", "255,246,131,30", "255,180,70,27", "255,105,45,12",
            "255,249,244,182", "255,248,233,127", "255,255,255,44", "255,187,181,31", "255,96,97,17",
            "255,196,226,171", "255,118,191,137", "255,28,152,58", "255,18,98,38", "255,12,64,34",
            "255,166,199,248", "255,113,170,208", "255,49,136,200", "255,13,68,132", "255,6,31,75",
            "255,252,153,252", "255,204,102,204", "255,204,51,204", "255,152,51,152", "255,102,0,102"};

    String item1 = "1";
    String item2 = "2";
    String item3 = "3";
    String item4 = "4";
    String item5 = "5";
    String item6 = "6";
    String item7 = "7";
    String item8 = "8";
    String item9 = "9";
    String item10 = "10";
    String item19 = "19";
    String item20 = "20";
    String item21 = "21";
    String item22 = "22";
    String item23 = "23";
    String item24 = "24";
    String item25 = "25";
    String item26 = "26";
    String item27 = "27";
    String item28 = "28";
    String item29 = "29";
    String item30 = "30";
    String item31 = "31";

    int fallbackColor = Color.parseColor("#202743");
    String[] colorParts;
    String rotatePlusTag = "rotationPlus";
    String rotateMinusTag = "rotationMinus";
    int blurDivisor = 11;
    /**
     * The host activity cast in onAttach; every user action is reported through it.
     */
    OnSeekBarChangedListenerCamera listener;
    /**
     * Takes the second seekbar row out when exactly two rows exist, then appends one spacer of
     * spacingHeight / 2. The child positions it probes (7, 6, 5, 4) assume the spacer, row, spacer
     * order built in onActivityCreated and addSecondSeekbar, so changing how many views those add
     * shifts these indices.
     */
    void removeExtraSeekbar() {
        if(seekbarRows.size() == 2) {
            seekbarRows.get(1).removeView(seekbarRows.get(1).getSeekbar());
            seekbarRows.get(1).removeView(seekbarRows.get(1).getIconName());
            seekbarContainer.removeView(seekbarContainer.getChildAt(7));
            seekbarContainer.removeView(seekbarRows.get(1));
            if(seekbarContainer.getChildAt(7) != null)
            {
                Log.i("Seekbar","abi tk hai space");
                seekbarContainer.removeView(seekbarContainer.getChildAt(7));
            }
            if(seekbarContainer.getChildAt(6) != null)
            {
                Log.i("Seekbar","6th child abi b hai start mein");
                seekbarContainer.removeViewAt(6);
            }
            seekbarRows.remove(1);
            seekbarContainer.removeView(seekbarContainer.getChildAt(5));
            seekbarContainer.removeView(seekbarContainer.getChildAt(4));
            spaceBefore = new Space(getActivity());
            spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (spacingHeight / 2));
            spaceBefore.setLayoutParams(spacerParams);
            seekbarContainer.addView(spaceBefore);

            Log.i("Seekbar","gaussian  "+ seekbarContainer.getChildCount());
        }


    }

    /**
     * Does nothing until onActivityCreated has created seekbarRows. setProgress here is not from
     * the user, so onProgressChanged sends no event; only the stored value and the thumb change.
     */
    public void setFirstSeekbarValue(int amount)
    {
        if(seekbarRows!= null)
        {
            ((NamedSeekBar) seekbarRows.get(0).getSeekbar()).setSeekbarValue(amount);
            ((NamedSeekBar) seekbarRows.get(0).getSeekbar()).setProgress(amount);
        }

    }

    public void release()
    {
    }

    /**
     * Appends a second seekbar row for the two-parameter blurs; with two rows already present it
     * returns without change. It mirrors the per-row build in onActivityCreated, using the host's
     * label and value at index 1.
     */
    void addSecondSeekbar()
    {
        if(seekbarRows.size() != 2) {
            seekbarRows.add(new SeekbarIconLayout(getActivity()));
            // seekCount feeds the spacer height below: with spacingHeight 217 the spacer is 217 /
            // (2 * 2) = 54 px.
            seekCount = 2;
            seekbar = new NamedSeekBar(getActivity());
            seekbar.setMax(100);
            seekbar.setThumb(getResources().getDrawable(R.drawable.thumb_control));
            seekbar.setThumbOffset(1);
            seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.dialog_progress));
            seekbar.setVisibility(SeekBar.VISIBLE);
            nameLabel = new TextView(getActivity());
            nameLabel.setTypeface(typeface);
            nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
            nameLabel.setTextColor(normalColor);
            nameLabel.setLayoutParams(labelParams);
            // seekLabels and seekBarValues on the host must have at least two entries for this
            // row.
            seekbar.setSeekbarName((((BlurCamCameraActivity) getActivity()).seekLabels[1]));
            nameLabel.setText((((BlurCamCameraActivity) getActivity()).seekLabels[1]));

            // -1000 marks a missing stored value; in that case the seekbar keeps its default
            // progress.
            if(((BlurCamCameraActivity) getActivity()).seekBarValues[1] != -1000)
            {
                seekbar.setProgress(((BlurCamCameraActivity) getActivity()).seekBarValues[1]);
                seekbar.setSeekbarValue(((BlurCamCameraActivity) getActivity()).seekBarValues[1]);
            }
            // 8746 is 8745 + 1, so onProgressChanged and onStopTrackingTouch map this seekbar to
            // index 1 of seekbarRows.
            seekbar.setId(8746);
            seekbarRows.get(1).setSeekbar(seekbar);
            seekbarRows.get(1).setIconName(nameLabel);

            seekbar.setOnSeekBarChangeListener(this);
            seekbar.setLayoutParams(seekbarParams);
            spaceSide = new Space(getActivity());
            spaceSide.setLayoutParams(sideSpaceParams);
            seekbarRows.get(1).addView(spaceSide);
            seekbarRows.get(1).addView(nameLabel);
            seekbarRows.get(1).addView(seekbar);
            spaceSide = new Space(getActivity());
            spaceSide.setLayoutParams(sideSpaceParams);
            seekbarRows.get(1).addView(spaceSide);
            seekbarContainer.addView(seekbarRows.get(1));

            // Adds the trailing spacer only when position 6 is empty, so a container that already
            // reaches seven children gets no extra spacer.
            if(seekbarContainer.getChildAt(6) == null) {
                spaceBefore = new Space(getActivity());
                spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (spacingHeight / (seekCount * 2)));
                spaceBefore.setLayoutParams(spacerParams);
                seekbarContainer.addView(spaceBefore);
            }
        }
    }
    /**
     * Builds the whole panel. It sizes spacers from the screen width and the tool, fills the icon
     * row for that tool and creates seekCount seekbar rows seeded from the host activity, then
     * starts the slide-in animation. Any exception is printed and the build stops where it failed,
     * leaving a partial panel.
     */
    @Override

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        try {

            // The views are built from the host's fields, so nothing is done without a host
            // activity.
            if(getActivity() == null)
            {
                return;
            }

            // Needs rootView from onCreateView; the casts here require the host to be
            // BlurCamCameraActivity.
            screenWidth = ((BlurCamCameraActivity) getActivity()).screenWidth;
            upperContainer = (LinearLayout) rootView.findViewById(R.id.upperContainerOveramSeekbar);
            seekbarContainer = (LinearLayout) rootView.findViewById(R.id.overamSeekbarContainer);
            seekbarContainer.setBackgroundResource(R.color.botcolor);

            typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

            // Example with screenWidth 1080: smallUnit 22, largeUnit 135, tinyUnit 10 (integer
            // division).
            smallUnit = screenWidth / 48;
            largeUnit = screenWidth / 8;
            tinyUnit = screenWidth / 99;
            // Zero width with weights lets a weight-aware parent share space in proportion 5 : 23
            // : 63 : 5 : 14 for side space, label, seekbar, side space and bottom space, so the
            // seekbar takes 63 of 110 parts.
            seekbarParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 63);
            labelParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 23);
            sideSpaceParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 5);
            bottomSpaceParams = new LinearLayout.LayoutParams(0,
                    0, 14);
            // Created here and not at field init, which is why setFirstSeekbarValue checks it for
            // null.
            seekbarRows = new LinkedList<>();
            bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inMutable = true;

            // seekMode is the host's requested row count; blur state below may lower it to 1.
            seekCount = ((BlurCamCameraActivity)getActivity()).seekMode;
            // Example with screenWidth 1080 and density 3: 1080/11.0*2 = 196.36, 1080*3/98 = 33
            // with integer division, and 3*45 = 135, giving about 364.36 px.
            heightBudget = (screenWidth/11.0 * 2) + (screenWidth * 3/98)+(getResources().getDisplayMetrics().density * 45);
            // thumbWidth is the larger of the thumb drawable's width and 13 dp; at density 3 the
            // floor is 39 px.
            if (getResources().getDrawable(R.drawable.seek_thumb2).getIntrinsicWidth() > 13 * getResources().getDisplayMetrics().density)
                thumbWidth = getResources().getDrawable(R.drawable.seek_thumb2).getIntrinsicWidth();
            else
                thumbWidth = (int) (13 * getResources().getDisplayMetrics().density);

            // Each tool takes its icon height (width/10 or width/9) and the thumbs out of the
            // budget. For blur with 1080 px, one row and a 39 px thumb: 364.36 - 108 - 39 = 217.
            if(((BlurCamCameraActivity) getActivity()).currentTool.equals("blur")) {
                spacingHeight = (int) ((heightBudget) - (screenWidth/10.0) - (seekCount * thumbWidth));
            }else if(((BlurCamCameraActivity) getActivity()).currentTool.equals("strokeWidth")
                    || ((BlurCamCameraActivity) getActivity()).currentTool.equals("glow")
                    || ((BlurCamCameraActivity) getActivity()).currentTool.equals("colorOverlay"))
            {


                spacingHeight = (int) ((heightBudget) - (screenWidth/9.0) - (seekCount * thumbWidth));

                // One round swatch per argbColors entry, each screenWidth/9 square.
                for (int i = 0; i < argbColors.length; i++) {

                    iconView = new ImageView(getActivity());
                    iconParams = new LinearLayout.LayoutParams(screenWidth/9,screenWidth/9);
                    // Each entry must split into exactly four integers, or parseInt or the index
                    // into colorParts throws and the outer catch ends the build.
                    colorParts = argbColors[i].split(",");

                    // The 136 offset is undone in FilterTouchListener to find the swatch's colour
                    // string again.
                    iconView.setId(i+136);
                    // mutate() gives each swatch its own drawable state, so setting one colour
                    // does not recolour the other swatches that share the resource.
                    GradientDrawable swatch = (GradientDrawable)getResources().getDrawable(R.drawable.round_image).mutate();
                    swatch.setColor(Color.argb(Integer.parseInt(colorParts[0]),Integer.parseInt(colorParts[1]), Integer.parseInt(colorParts[2]),Integer.parseInt(colorParts[3])));
                    iconView.setBackgroundDrawable(swatch);
                    // The vertical margin of spacingHeight / 4 on each side spends half of
                    // spacingHeight around the icon row.
                    iconParams.setMargins((screenWidth / 108), (spacingHeight/4), (screenWidth / 108), (spacingHeight/4));
                    iconView.setOnTouchListener(new FilterTouchListener());
                    iconView.setLayoutParams(iconParams);
                    upperContainer.addView(iconView);
                }

            }
            else if(((BlurCamCameraActivity) getActivity()).currentTool.equals("shapes"))
            {
                // Shapes always reserve two thumbs, whatever seekCount is.
                spacingHeight = (int) ((heightBudget) - (screenWidth/10.0) - (2 * thumbWidth));

                for (int i = 0; i < 3; i++) {

                    iconView = new ImageView(getActivity());
                    iconView.setColorFilter(normalColor);
                    iconParams = new LinearLayout.LayoutParams(screenWidth/10,screenWidth/10);
                    // Three icons of width/10 plus six side margins fill the width exactly: with
                    // 1080 px, (1080 - 324) / 6 = 126, and 3*108 + 6*126 = 1080.
                    iconParams.setMargins(((screenWidth-(screenWidth*3/10))/6),(spacingHeight/4),((screenWidth-(screenWidth*3/10))/6),(spacingHeight/4));
                    iconView.setLayoutParams(iconParams);
                    iconView.setId(i);

                    if(i == 0)
                    {
                        iconView.setTag("shapeFragment");
                        iconView.setImageResource(R.drawable.shape);
                        iconView.setColorFilter(Color.parseColor("#202743"));
                    }
                    else if(i == 1)
                    {
                        iconView.setTag(rotatePlusTag);
                        iconView.setImageResource(R.drawable.rotate_plus);
                        iconView.setColorFilter(Color.parseColor("#202743"));
                    }
                    else if(i == 2)
                    {
                        iconView.setTag(rotateMinusTag);
                        iconView.setImageResource(R.drawable.rotate_minus);
                        iconView.setColorFilter(Color.parseColor("#202743"));
                    }
                    iconView.setOnClickListener(this);
                    upperContainer.addView(iconView);
                }

            }else {
                // Tools without an icon row get half the budget minus the thumbs.
                spacingHeight = (int) ((heightBudget/2) - (seekCount * thumbWidth));
            }

            // Runs four times for any tool but builds blur icons only when the tool is blur.
            for (int i = 0; i < 4; i++) {
                    if(((BlurCamCameraActivity) getActivity()).currentTool.equals("blur")) {
                        iconView = new ImageView(getActivity());
                        iconParams = new LinearLayout.LayoutParams(screenWidth/10,screenWidth/10);
                        // Same width split as the shapes row for four icons: (1080 - 432) / 8 =
                        // 81, and 4*108 + 8*81 = 1080.
                        iconParams.setMargins(((screenWidth-(screenWidth*4/10))/8),(spacingHeight/4),((screenWidth-(screenWidth*4/10))/8),(spacingHeight/4));
                        iconView.setLayoutParams(iconParams);
                        iconView.setId(i);

                        if(i == 0)
                        {
                            iconView.setTag("GaussianBlur");
                            iconView.setImageResource(R.drawable.gaussian);
                            // With no current blur tag Gaussian is shown as selected and the
                            // others get normalColor; with a tag set, only the matching icon gets
                            // a tint and the rest keep none.
                            if(((BlurCamCameraActivity) getActivity()).currentBlurTag == null)
                            {
                                iconView.setColorFilter(pressedColor);
                            }
                            else if(((BlurCamCameraActivity) getActivity()).currentBlurTag.equals("GaussianBlur"))
                            {
                                iconView.setColorFilter(pressedColor);
                            }

                        }
                        else if(i == 1)
                        {
                            iconView.setTag("ZoomBlur");
                            iconView.setImageResource(R.drawable.zoom);
                            if(((BlurCamCameraActivity) getActivity()).currentBlurTag == null)
                            {
                                iconView.setColorFilter(normalColor);
                            }
                            else if(((BlurCamCameraActivity) getActivity()).currentBlurTag.equals("ZoomBlur"))
                            {
                                iconView.setColorFilter(pressedColor);
                            }
                        }
                        else if(i == 2)
                        {
                            iconView.setTag("RadialBlur");
                            iconView.setImageResource(R.drawable.radial);
                            if(((BlurCamCameraActivity) getActivity()).currentBlurTag == null)
                            {
                                iconView.setColorFilter(normalColor);
                            }
                            else if(((BlurCamCameraActivity) getActivity()).currentBlurTag.equals("RadialBlur"))
                            {
                                iconView.setColorFilter(pressedColor);
                            }
                        }
                        else if(i == 3)
                        {
                            iconView.setTag("LinearBlur");
                            iconView.setImageResource(R.drawable.linear);
                            if(((BlurCamCameraActivity) getActivity()).currentBlurTag == null)
                            {
                                iconView.setColorFilter(normalColor);
                            }
                            else if(((BlurCamCameraActivity) getActivity()).currentBlurTag.equals("LinearBlur"))
                            {
                                iconView.setColorFilter(pressedColor);
                            }
                        }
                        iconView.setOnClickListener(this);
                        upperContainer.addView(iconView);
                    }
            }



            // seekCount 0 builds no seekbar rows, and seekbarRows stays empty.
            if (seekCount != 0) {
                if (((BlurCamCameraActivity) getActivity()).currentTool.equals("blur")) {
                    // Blur drops to one row when blurReady is set, when no blur type is chosen
                    // yet, or when the type is Gaussian or Median; only the other types keep
                    // seekMode rows.
                    if ((((BlurCamCameraActivity) getActivity()).blurReady || ((BlurCamCameraActivity) getActivity()).currentBlurTag == null)|| ((BlurCamCameraActivity) getActivity()).currentBlurTag.equalsIgnoreCase("GaussianBlur") || ((BlurCamCameraActivity) getActivity()).currentBlurTag.equalsIgnoreCase("MedianBlur")) {
                        Log.i("CameraSeekbarFragment", "CameraSeekbarFragment aa gaya anda gaandu");
                        seekCount = 1;
                    }
                }
                // Each pass adds spacer, row, spacer to seekbarContainer, so two rows give
                // children in positions 0 to 5.
                for (int i = 0; i < seekCount; i++) {

                    Log.i("SeekbarFragmentCamera", "num of seeks " + seekCount);
                    spaceBefore = new Space(getActivity());
                    // The leading spacer uses spacingHeight / (seekCount * 2) only in the two-row
                    // blur state; otherwise it is spacingHeight / 4. With 217 and one row that
                    // gives 54.
                    if (!((BlurCamCameraActivity) getActivity()).blurReady && ((BlurCamCameraActivity) getActivity()).currentBlurTag != null && !((BlurCamCameraActivity) getActivity()).currentBlurTag.equalsIgnoreCase("GaussianBlur") && !((BlurCamCameraActivity) getActivity()).currentBlurTag.equalsIgnoreCase("MedianBlur")) {
                        spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (spacingHeight / (seekCount * 2)));
                    } else {
                        spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (spacingHeight / 4));
                    }
                    spaceBefore.setLayoutParams(spacerParams);
                    seekbarContainer.addView(spaceBefore);

                    // Same build steps as addSecondSeekbar, with index i for label, stored value
                    // and id.
                    seekbar = new NamedSeekBar(getActivity());
                    seekbar.setMax(100);
                    seekbar.setThumb(getResources().getDrawable(R.drawable.thumb_control));
                    seekbar.setThumbOffset(1);
                    seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.dialog_progress));
                    seekbar.setVisibility(SeekBar.VISIBLE);
                    nameLabel = new TextView(getActivity());
                    nameLabel.setTypeface(typeface);
                    nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
                    nameLabel.setTextColor(normalColor);
                    nameLabel.setLayoutParams(labelParams);

                    seekbarRows.add(new SeekbarIconLayout(getActivity()));
                    // seekLabels must hold at least seekCount entries.
                    seekbar.setSeekbarName((((BlurCamCameraActivity) getActivity()).seekLabels[i]));
                    nameLabel.setText((((BlurCamCameraActivity) getActivity()).seekLabels[i]));
                    nameLabel.setTextColor(Color.parseColor("#202743"));

                    // Only the first two rows get a starting value.
                    if(i < 2) {
                        // A stored value other than -1000 wins; otherwise the host's seekValues
                        // entry at the same index is used, and the row is marked with
                        // GaussianBlur.
                        if (((BlurCamCameraActivity) getActivity()).seekBarValues[i] != -1000) {
                            seekbar.setProgress(((BlurCamCameraActivity) getActivity()).seekBarValues[i]);
                            seekbar.getProgressDrawable().setColorFilter(Color.parseColor("#202743"), android.graphics.PorterDuff.Mode.SRC_IN);
                            seekbar.setSeekbarValue(((BlurCamCameraActivity) getActivity()).seekBarValues[i]);
                            if (((BlurCamCameraActivity) getActivity()).currentTool.equals("blur"))
                                seekbarRows.get(i).setIconClickedDefault(((BlurCamCameraActivity) getActivity()).currentBlurTag);
                        } else {
                            seekbar.setProgress(((BlurCamCameraActivity) getActivity()).seekValues[i]);
                            seekbar.getProgressDrawable().setColorFilter(Color.parseColor("#202743"), android.graphics.PorterDuff.Mode.SRC_IN);
                            seekbar.setSeekbarValue(((BlurCamCameraActivity) getActivity()).seekValues[i]);
                            seekbarRows.get(i).setIconClickedDefault("GaussianBlur");
                        }
                    }

                    // Seekbar ids start at 8745 so that id - 8745 gives the row index
                    seekbar.setId(8745 + i);
                    // The row keeps references to its seekbar and label, so later code can take
                    // them out through getSeekbar and getIconName.
                    seekbarRows.get(i).setSeekbar(seekbar);
                    seekbarRows.get(i).setIconName(nameLabel);

                    // Progress events from every row come back to this fragment and are told apart
                    // by id.
                    seekbar.setOnSeekBarChangeListener(this);
                    seekbar.setLayoutParams(seekbarParams);
                    spaceSide = new Space(getActivity());
                    spaceSide.setLayoutParams(sideSpaceParams);
                    seekbarRows.get(i).addView(spaceSide);
                    seekbarRows.get(i).addView(nameLabel);
                    seekbarRows.get(i).addView(seekbar);
                    spaceSide = new Space(getActivity());
                    spaceSide.setLayoutParams(sideSpaceParams);
                    seekbarRows.get(i).addView(spaceSide);
                    Log.i("SeekbarFragment", "upar");
                    // The bottom space params are shared by every row.
                    spaceBottom = new Space(getActivity());
                    spaceBottom.setLayoutParams(bottomSpaceParams);
                    seekbarRows.get(i).addView(spaceBottom);
                    seekbarContainer.addView(seekbarRows.get(i));
                    Log.i("SeekbarFragment", "neechey");
                    // Trailing spacer for this row; with seekCount 1 and spacingHeight 217 it is
                    // 108 px.
                    spaceBefore = new Space(getActivity());
                    spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (spacingHeight / (seekCount * 2)));
                    spaceBefore.setLayoutParams(spacerParams);
                    seekbarContainer.addView(spaceBefore);
                }



            }

            // The animation is shortened to 100 ms; its end handler clears blurReady.
            final Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in);
            slide.setDuration(100);
            slide.setAnimationListener(new SlideAnimationListener());
            if (seekbarContainer != null)
                seekbarContainer.startAnimation(slide);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears the host's blurReady once the panel has slid in for the blur tool, so it only affects
     * the build just finished. Failures, such as a missing host, are ignored.
     */
    class SlideAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                if (((BlurCamCameraActivity)getActivity()).currentTool.equals("blur")) {
                    ((BlurCamCameraActivity) getActivity()).blurReady = false;

                }
            }catch (Exception e)
            {
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    /**
     * Fails the attach with a ClassCastException if the activity does not implement
     * OnSeekBarChangedListenerCamera, so listener is never left null afterwards.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnSeekBarChangedListenerCamera) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement onSeekBarChangedListenerCamera");
        }
    }

    /**
     * For blur, clicks do nothing until the host's seekReady is set. A click then clears every
     * icon's tint, highlights the clicked one, adjusts the seekbar rows for its type and reports
     * the type with its two stored amounts. For shapes, only the tag is reported.
     */
    @Override
    public void onClick(View v) {
        ImageView imageView = null;
        if(((BlurCamCameraActivity) getActivity()).currentTool.equals("blur")) {
            if (((BlurCamCameraActivity) getActivity()).seekReady) {
                // Every child of upperContainer is cast to ImageView, so only image icons may be
                // placed there.
                for (int i = 0; i < upperContainer.getChildCount(); i++) {
                    imageView = (ImageView) upperContainer.getChildAt(i);
                    imageView.setColorFilter(null);
                }
                imageView = (ImageView) v;
                imageView.setColorFilter(pressedColor);

                // Radial, linear and zoom use two rows: the first is set from index 0 of the
                // type's amount array, a second row is added if missing, then set from index 1.
                if (v.getTag().toString().equalsIgnoreCase("RadialBlur")) {
                    seekbarRows.get(0).getSeekbar().setProgress(((BlurCamCameraActivity) getActivity()).radialAmounts[0]);

                    addSecondSeekbar();

                    if (seekbarRows.get(1).getSeekbar() != null)
                        seekbarRows.get(1).getSeekbar().setProgress(((BlurCamCameraActivity) getActivity()).radialAmounts[1]);
                    listener.onBlurSelected(imageView.getTag().toString(), ((BlurCamCameraActivity) getActivity()).radialAmounts[0], ((BlurCamCameraActivity) getActivity()).radialAmounts[1]);
                } else if (v.getTag().toString().equalsIgnoreCase("LinearBlur")) {
                    seekbarRows.get(0).getSeekbar().setProgress(((BlurCamCameraActivity) getActivity()).linearAmounts[0]);

                    addSecondSeekbar();

                    if (seekbarRows.get(1).getSeekbar() != null)
                        seekbarRows.get(1).getSeekbar().setProgress(((BlurCamCameraActivity) getActivity()).linearAmounts[1]);
                    listener.onBlurSelected(imageView.getTag().toString(), ((BlurCamCameraActivity) getActivity()).linearAmounts[0], ((BlurCamCameraActivity) getActivity()).linearAmounts[1]);
                } else if (v.getTag().toString().equalsIgnoreCase("ZoomBlur")) {
                    seekbarRows.get(0).getSeekbar().setProgress(((BlurCamCameraActivity) getActivity()).zoomAmounts[0]);

                    addSecondSeekbar();

                    if (seekbarRows.get(1).getSeekbar() != null)
                        seekbarRows.get(1).getSeekbar().setProgress(((BlurCamCameraActivity) getActivity()).zoomAmounts[1]);
                    listener.onBlurSelected(imageView.getTag().toString(), ((BlurCamCameraActivity) getActivity()).zoomAmounts[0], ((BlurCamCameraActivity) getActivity()).zoomAmounts[1]);
                } else if (v.getTag().toString().equalsIgnoreCase("MedianBlur")) {
                    seekbarRows.get(0).getSeekbar().setProgress(((BlurCamCameraActivity) getActivity()).medianAmounts[0]);

                    // Median and Gaussian use one row, so any second row is taken out first.
                    removeExtraSeekbar();
                    listener.onBlurSelected(imageView.getTag().toString(), ((BlurCamCameraActivity) getActivity()).medianAmounts[0], ((BlurCamCameraActivity) getActivity()).medianAmounts[1]);
                } else if (v.getTag().toString().equalsIgnoreCase("GaussianBlur")) {
                    seekbarRows.get(0).getSeekbar().setProgress(((BlurCamCameraActivity) getActivity()).gaussianAmounts[0]);

                    removeExtraSeekbar();
                    listener.onBlurSelected(imageView.getTag().toString(), ((BlurCamCameraActivity) getActivity()).gaussianAmounts[0], ((BlurCamCameraActivity) getActivity()).gaussianAmounts[1]);
                }
            }
        }
        else if(((BlurCamCameraActivity) getActivity()).currentTool.equals("shapes"))
        {
            // The tag is shapeFragment, rotationPlus or rotationMinus, as set when the shape icons
            // are built.
            imageView = (ImageView) v;
            listener.onShapeSelected(imageView.getTag().toString());
        }
    }

    /**
     * The layout is inflated without a parent; views are added to it later, in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.seekbar_layout, null);
        // Runs before onActivityCreated, so every icon tint applied there uses this value.
        pressedColor = Color.parseColor("#202743");
        return rootView;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    /**
     * Only user drags are reported; programmatic setProgress calls, such as those in onClick, send
     * nothing. The id minus 8745 picks the row whose stored value is updated before the event goes
     * out with that row's name. Any exception, such as an id with no matching row, is caught and
     * the event is dropped.
     */
    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {


        if (fromUser == true) {
            try {
                ((NamedSeekBar) seekbarRows.get(seek.getId() - 8745).getSeekbar()).setSeekbarValue(progress);
                listener.onSeekbarEvent("onProgressChanged", ((NamedSeekBar) seekbarRows.get(seek.getId() - 8745).getSeekbar()).getSeekbarName(), progress);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {

    }

    /**
     * Reports the final stored value for the row when a drag ends, found by the same id offset;
     * exceptions are ignored.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seek) {

        try {
            listener.onSeekbarEvent("onStopTrack", ((NamedSeekBar) seekbarRows.get(seek.getId() - 8745).getSeekbar()).getSeekbarName(), ((NamedSeekBar) seekbarRows.get(seek.getId() - 8745).getSeekbar()).getSeekbarValue());
        } catch (Exception e) {
        }
    }

    /**
     * Handles a touch on a blur icon: ACTION_DOWN shows the pressed tint, and ACTION_UP restores
     * normalColor and applies the type the same way onClick does, without the seekReady check. It
     * always returns true, so the touch is consumed and no click follows.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView imageView = null;
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            imageView = (ImageView) v;
            imageView.setColorFilter(pressedColor);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP) {
            imageView = (ImageView) v;
            imageView.setColorFilter(normalColor);
            if (v.getTag().toString().equalsIgnoreCase("RadialBlur")) {
                seekbarRows.get(0).getSeekbar().setProgress(((BlurCamCameraActivity) getActivity()).radialAmounts[0]);

                addSecondSeekbar();

                if (seekbarRows.get(1).getSeekbar() != null)
                    seekbarRows.get(1).getSeekbar().setProgress(((BlurCamCameraActivity) getActivity()).radialAmounts[1]);
                listener.onBlurSelected(imageView.getTag().toString(), ((BlurCamCameraActivity) getActivity()).radialAmounts[0], ((BlurCamCameraActivity) getActivity()).radialAmounts[1]);
            } else if (v.getTag().toString().equalsIgnoreCase("LinearBlur")) {
                seekbarRows.get(0).getSeekbar().setProgress(((BlurCamCameraActivity) getActivity()).linearAmounts[0]);

                addSecondSeekbar();

                if (seekbarRows.get(1).getSeekbar() != null)
                    seekbarRows.get(1).getSeekbar().setProgress(((BlurCamCameraActivity) getActivity()).linearAmounts[1]);
                listener.onBlurSelected(imageView.getTag().toString(), ((BlurCamCameraActivity) getActivity()).linearAmounts[0], ((BlurCamCameraActivity) getActivity()).linearAmounts[1]);
            } else if (v.getTag().toString().equalsIgnoreCase("ZoomBlur")) {
                seekbarRows.get(0).getSeekbar().setProgress(((BlurCamCameraActivity) getActivity()).zoomAmounts[0]);

                addSecondSeekbar();

                if (seekbarRows.get(1).getSeekbar() != null)
                    seekbarRows.get(1).getSeekbar().setProgress(((BlurCamCameraActivity) getActivity()).zoomAmounts[1]);
                listener.onBlurSelected(imageView.getTag().toString(), ((BlurCamCameraActivity) getActivity()).zoomAmounts[0], ((BlurCamCameraActivity) getActivity()).zoomAmounts[1]);
            } else if (v.getTag().toString().equalsIgnoreCase("MedianBlur")) {
                seekbarRows.get(0).getSeekbar().setProgress(((BlurCamCameraActivity) getActivity()).medianAmounts[0]);
                // Median takes the second row out here, then removes positions 5 and 6 only when
                // position 5 exists; this child order differs from removeExtraSeekbar.
                if(seekbarRows.size() == 2) {
                    Log.i("Seekbar","medianblur  "+ seekbarContainer.getChildCount());

                    seekbarRows.get(1).removeView(seekbarRows.get(1).getSeekbar());
                    seekbarRows.get(1).removeView(seekbarRows.get(1).getIconName());
                    seekbarContainer.removeView(seekbarRows.get(1));
                    seekbarRows.remove(1);
                    if(seekbarContainer.getChildAt(5) != null) {
                        seekbarContainer.removeView(seekbarContainer.getChildAt(5));
                        seekbarContainer.removeView(seekbarContainer.getChildAt(6));
                    }
                }
                listener.onBlurSelected(imageView.getTag().toString(), ((BlurCamCameraActivity) getActivity()).medianAmounts[0], ((BlurCamCameraActivity) getActivity()).medianAmounts[1]);
            } else if (v.getTag().toString().equalsIgnoreCase("GaussianBlur")) {
                seekbarRows.get(0).getSeekbar().setProgress(((BlurCamCameraActivity) getActivity()).gaussianAmounts[0]);

                // Same removal sequence as removeExtraSeekbar, copied inline.
                if(seekbarRows.size() == 2) {

                    seekbarRows.get(1).removeView(seekbarRows.get(1).getSeekbar());
                    seekbarRows.get(1).removeView(seekbarRows.get(1).getIconName());
                    seekbarContainer.removeView(seekbarContainer.getChildAt(7));
                    seekbarContainer.removeView(seekbarRows.get(1));
                    if(seekbarContainer.getChildAt(7) != null)
                    {
                        Log.i("Seekbar","abi tk hai space");
                        seekbarContainer.removeView(seekbarContainer.getChildAt(7));
                    }
                    if(seekbarContainer.getChildAt(6) != null)
                    {
                        Log.i("Seekbar","6th child abi b hai start mein");
                        seekbarContainer.removeViewAt(6);
                    }
                    seekbarRows.remove(1);
                    seekbarContainer.removeView(seekbarContainer.getChildAt(5));
                    seekbarContainer.removeView(seekbarContainer.getChildAt(4));
                    spaceBefore = new Space(getActivity());
                    spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (spacingHeight / 2));
                    spaceBefore.setLayoutParams(spacerParams);
                    seekbarContainer.addView(spaceBefore);
                }

                listener.onBlurSelected(imageView.getTag().toString(), ((BlurCamCameraActivity) getActivity()).gaussianAmounts[0], ((BlurCamCameraActivity) getActivity()).gaussianAmounts[1]);
            }
        }
        return true;
    }
    /**
     * Contract the host activity must implement, checked in onAttach.
     */
    public interface OnSeekBarChangedListenerCamera {
        /**
         * eventType is onProgressChanged during a drag and onStopTrack when it ends; seekbarName
         * is the row's label from seekLabels.
         */
        void onSeekbarEvent(String eventType, String seekbarName, int value);

        /**
         * blurType is the icon tag, such as RadialBlur; the two values come from the host's amount
         * arrays for that type.
         */
        void onBlurSelected(String blurType, int firstValue, int secondValue);

        /**
         * Receives the whole four-part comma-separated entry from argbColors, not a parsed colour.
         */
        void onColorSelected(String selectedColor);

        /**
         * Receives the shape icon's tag.
         */
        void onShapeSelected(String selectedShape);
    }

    /**
     * Attached to each colour swatch; it reports on ACTION_UP and consumes every event it gets.
     */
    class FilterTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Ids were set as index + 136, so subtracting 136 gives the swatch's position in
                // argbColors; a view with any other id throws here.
                listener.onColorSelected(argbColors[v.getId()-136]);
            }
            return true;
        }
    }
}

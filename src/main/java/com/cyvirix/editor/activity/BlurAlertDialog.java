/*
 * A configurable alert dialog with a title, a message, an OK button and an optional Cancel button.
 * Callers set its fields through the setters before it is shown. onCreate then reads those fields
 * to size the window and style the views from `bluralert_dialog`. Every pixel size is derived from
 * screenWidth, so it must be set first. A click on either button clears the container, calls the
 * matching DialogListener method and then close(), which drops the context and container
 * references and dismisses the dialog.
 */
package com.cyvirix.editor.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cyvirix.autoblurcamera.R;

/**
 * A zero size or an empty text counts as unset, and onCreate replaces it with a default. The
 * setters only store values, so they take effect only if they are called before onCreate runs.
 */
public class BlurAlertDialog extends Dialog implements View.OnClickListener {
    int backgroundResource;
    TextView cancelButton;
    /**
     * onCreate puts these strings on the buttons as view tags, and onClick compares the clicked
     * view's tag text against them to tell which button was pressed.
     */
    String cancelTag = "cancel";
    String cancelText = "";
    float cancelTextSize = 0.0f;
    LayoutParams cancelLayoutParams;
    int contentPadding;
    Context context;
    RelativeLayout container;
    int dialogHeight;
    int dialogWidth;
    String dialogTitle;
    LayoutParams dividerLayoutParams;
    View divider;
    boolean hasCancelButton;
    float messageTextSize = 0.0f;
    String message;
    /**
     * If this is still null when onCreate runs, it is filled by casting the context.
     */
    DialogListener listener = null;
    TextView okButton;
    String okTag = "ok";
    String okText = "";
    float okTextSize = 0.0f;
    LayoutParams okLayoutParams;
    int screenWidth;
    int textColor;
    int titleColor;
    float titleTextSize = 0.0f;

    public interface DialogListener {
        void onCancel();

        void onOk();
    }

    public BlurAlertDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void setTitleTextSize(float size) {
        this.titleTextSize = size;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setDialogTitle(String title) {
        this.dialogTitle = title;
    }

    public void setHasCancelButton(boolean hasCancelButton) {
        this.hasCancelButton = hasCancelButton;
    }

    public boolean getHasCancelButton() {
        return this.hasCancelButton;
    }

    public String getDialogTitle() {
        return this.dialogTitle;
    }

    public void setMessageTextSize(float size) {
        this.messageTextSize = size;
    }

    public void setContentPadding(int contentPadding) {
        this.contentPadding = contentPadding;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public void setBackgroundResource(int background) {
        this.backgroundResource = background;
    }

    public String getCancelText() {
        return this.cancelText;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public String getOkText() {
        return this.okText;
    }

    public void setTitleColor(int color) {
        this.titleColor = color;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public int getTitleColor() {
        return this.titleColor;
    }

    public float getTitleTextSize() {
        return this.titleTextSize;
    }

    public float getMessageTextSize() {
        return this.messageTextSize;
    }

    public int getDialogHeight() {
        return this.dialogHeight;
    }

    public int getDialogWidth() {
        return this.dialogWidth;
    }

    public float getOkTextSize() {
        return this.okTextSize;
    }

    public float getCancelTextSize() {
        return this.cancelTextSize;
    }

    /**
     * References are cleared before dismiss(), so the dialog cannot be rebuilt from this object
     * afterwards. Any exception raised here is swallowed.
     */
    public void close() {
        try {
            if (this.context != null) {
                this.context = null;
            }
            if (this.container != null) {
                this.container.removeAllViews();
                this.container = null;
            }
            dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Only okButton and cancelButton register this listener, and both carry a tag. The
        // container is emptied and its background removed before the callback runs.
        if (v.getTag().toString().equals(this.okTag)) {
            if (this.container != null) {
                this.container.removeAllViews();
                this.container.setBackgroundResource(0);
            }
            // The listener is called before close(), so it runs while the dialog is still showing.
            this.listener.onOk();
            close();
        }
        if (v.getTag().toString().equals(this.cancelTag)) {
            if (this.container != null) {
                this.container.removeAllViews();
                this.container.setBackgroundResource(0);
            }
            this.listener.onCancel();
            close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluralert_dialog);
        // 0 means unset. Height then falls back to WRAP_CONTENT and width to 85% of screenWidth,
        // e.g. 1080 gives 918 px.
        if (getDialogHeight() == 0) {
            getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            getWindow().getAttributes().height = getDialogHeight();
        }
        if (getDialogWidth() == 0) {
            getWindow().getAttributes().width = (int) (this.screenWidth * 0.85d);
        } else {
            getWindow().getAttributes().width = getDialogWidth();
        }
        // Precondition: when no listener was assigned, the context must implement DialogListener,
        // or the cast throws ClassCastException.
        if (this.listener == null) {
            this.listener = (DialogListener) this.context;
        }
        // The font asset is read on every onCreate. The same Typeface is then shared by the title,
        // the message and both buttons.
        Typeface font = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Regular.ttf");
        this.container = findViewById(R.id.alertDialogContainer);
        this.container.setBackgroundResource(this.backgroundResource);
        TextView title = findViewById(R.id.alertTitle);
        title.setTextColor(getTitleColor());
        title.setTypeface(font);
        // Falls back to 26.5 sp when no size was set (0).
        float titleSize = 26.5f;
        if (getTitleTextSize() != 0.0f) {
            titleSize = getTitleTextSize();
        }
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        title.setText(getDialogTitle());
        TextView bodyText = findViewById(R.id.alertMessage);
        bodyText.setTypeface(font);
        // Horizontal padding is 2% of screenWidth on each side, e.g. (int) 21.6 = 21 px at 1080.
        bodyText.setPadding((int) (this.screenWidth * 0.02f), 0, (int) (this.screenWidth * 0.02f), 0);
        bodyText.setTextColor(getTextColor());
        // Falls back to 18 sp when no message size was set.
        float bodySize = 18.0f;
        if (getMessageTextSize() != 0.0f) {
            bodySize = getMessageTextSize();
        }
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodySize);
        bodyText.setText(getMessage());
        // BELOW puts the button row under the message, with a top margin of screenWidth/45 (24 px
        // at 1080).
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, bodyText.getId());
        layoutParams.topMargin = this.screenWidth / 45;
        findViewById(R.id.bottomAlert).setLayoutParams(layoutParams);
        // With a cancel button, OK takes the left half; otherwise the full width
        if (getHasCancelButton()) {
            // Half of the 85% width, e.g. 459 px by 120 px at 1080.
            this.okLayoutParams = new LayoutParams(((int) (this.screenWidth * 0.85d)) / 2, this.screenWidth / 9);
            this.okLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.okLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            // Without a cancel button, OK spans the full 85% width (918 px at 1080) and is
            // centred.
            this.okLayoutParams = new LayoutParams((int) (this.screenWidth * 0.85d), this.screenWidth / 9);
            this.okLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        if (getHasCancelButton()) {
            // Cancel mirrors OK on the right side.
            this.cancelLayoutParams = new LayoutParams(((int) (this.screenWidth * 0.85d)) / 2, this.screenWidth / 9);
            this.cancelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.cancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.cancelButton = findViewById(R.id.alertCancel);
            this.cancelButton.setTextColor(getTextColor());
            this.cancelButton.setTypeface(font);
            if (getCancelTextSize() == 0.0f) {
                this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.5f);
            } else {
                this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getCancelTextSize());
            }
            // The cancel button and the divider are shown only in this branch.
            this.cancelButton.setVisibility(View.VISIBLE);
            this.cancelButton.setLayoutParams(this.cancelLayoutParams);
            this.cancelButton.setTag(this.cancelTag);
            // An empty cancelText selects the localized string resource instead.
            if (this.cancelText.isEmpty()) {
                this.cancelButton.setText(this.context.getResources().getString(R.string.cancelDialog));
            } else {
                this.cancelButton.setText(getCancelText());
            }
            this.cancelButton.setOnClickListener(this);
            // The divider is 3 px wide and screenWidth/15 tall (72 px at 1080), centred where the
            // two half-width buttons meet.
            this.dividerLayoutParams = new LayoutParams(3, this.screenWidth / 15);
            this.dividerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.divider = findViewById(R.id.divider1);
            this.divider.setVisibility(View.VISIBLE);
            this.divider.setLayoutParams(this.dividerLayoutParams);
        }
        // OK is configured in both cases, using okLayoutParams from whichever branch ran above.
        this.okButton = findViewById(R.id.alertOK);
        if (getCancelTextSize() == 0.0f) {
            this.okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.5f);
        } else {
            this.okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getOkTextSize());
        }
        this.okButton.setTextColor(getTextColor());
        this.okButton.setTypeface(font);
        this.okButton.setTag(this.okTag);
        this.okButton.setLayoutParams(this.okLayoutParams);
        // As with Cancel, an empty okText falls back to the string resource.
        if (this.okText.isEmpty()) {
            this.okButton.setText(this.context.getResources().getString(R.string.okDialog));
        } else {
            this.okButton.setText(getOkText());
        }
        this.okButton.setOnClickListener(this);
    }
}

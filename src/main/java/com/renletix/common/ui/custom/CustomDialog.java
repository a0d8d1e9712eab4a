/*
 * A DialogFragment inflates a layout and fills it from values copied out of a Builder. Each
 * optional part (title image, title, body, two buttons, X image, extra view) is hidden when its
 * value is zero, empty or null. Taps on the buttons or the X, and back presses, call a
 * CallbacksListener and then dismiss the dialog and clear App.hasPopup. Because the values live
 * only in fields, a fragment rebuilt by the system has none, and onCreate closes it.
 */
package com.renletix.common.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.doctorportal.R;

/**
 * Dialog fragment configured through its Builder.
 * 
 */
public class CustomDialog extends DialogFragment implements OnClickListener {

    private CallbacksListener callbacksListener;
    /**
     * The layout must contain the ids imageView_title, textView_title, textView_body, imageView_x,
     * empty_linear_layout, button_blue and button_white, which onCreateDialog looks up without
     * null checks.
     */
    private int layoutResId;
    private String mainTitle = "";
    private String body = "";
    private int mainTitleTextColorRes;
    private int bodyTextColorRes;
    private int blueButtonRes;
    private int whiteButtonRes;
    private String blueButtonText = "";
    private String whiteButtonText = "";
    /**
     * When false, back presses are swallowed and the dialog stays open.
     */
    private boolean isBackButtonActive = true;
    private Activity activity;
    private int dialogWidthInPixels;
    private int dialogHeightInPixels;
    private int imageXId;
    private int imageResId;
    private int titleColorRes;
    private LinearLayout emptyView;
    /**
     * When false, the blue button reports its click but leaves the dialog open.
     */
    private boolean dismissBlueBtn = true;

    /**
     * The framework uses this constructor when it re-creates the fragment, which yields all
     * defaults and a null listener.
     */
    public CustomDialog() {
    }

    /**
     * Values are copied into fields, not into fragment arguments, so they do not survive a
     * re-creation.
     */
    public CustomDialog(Builder builder) {
        this.layoutResId = builder.layoutResId;
        this.blueButtonRes = builder.blueButtonRes;
        this.whiteButtonRes = builder.whiteButtonRes;
        this.activity = builder.activity;
        this.body = builder.body;
        this.bodyTextColorRes = builder.bodyTextColorRes;
        this.imageResId = builder.imageResId;
        this.mainTitle = builder.mainTitle;
        this.callbacksListener = builder.callbacksListener;
        this.whiteButtonText = builder.whiteButtonText;
        this.blueButtonText = builder.blueButtonText;
        this.imageXId = builder.imageXId;
        this.titleColorRes = builder.titleColorRes;
        this.isBackButtonActive = builder.isBackButtonActive;
        this.dismissBlueBtn = builder.dismissBlueBtn;
        this.emptyView = builder.emptyView;
    }

    /**
     * Lets a listener be attached or re-attached after build, since onDetach clears it.
     */
    public void setCallbacksListener(CallbacksListener callbacksListener) {
        this.callbacksListener = callbacksListener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // commitAllowingStateLoss lets the dialog be added even after the host saved its
            // state. An IllegalStateException is logged under the given tag and the dialog is
            // simply not shown.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d(tag, "Exception", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system, as after a rotation: the listener and the caller's view are
        // gone, so the dialog is closed instead of shown with buttons that do nothing.
        if (callbacksListener == null && savedInstanceState != null) {
            // Stops the fragment from building a dialog window out of its empty default values.
            setShowsDialog(false);
            dismissAllowingStateLoss();
            // The global popup flag is cleared here because no button or back press will clear it
            // for this instance.
            App.hasPopup = false;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // The base dialog is discarded; this one uses the SplashBG style and overrides back
        // handling.
        Dialog dialog = new Dialog(getActivity(), R.style.SplashBG) {
            @Override
            public void onBackPressed() {
                // The listener is told first, then the dialog closes; with a null listener the
                // back press still closes it.
                if (isBackButtonActive) {
                    if (callbacksListener != null) {
                        callbacksListener.onBackButtonClicked();
                    }
                    dismiss();
                    App.hasPopup = false;
                }
            }
        };
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(layoutResId, null);
        dialog.setContentView(view);
        ImageView imageViewTitle = (ImageView) view.findViewById(R.id.imageView_title);
        TextView textViewTitle = (TextView) view.findViewById(R.id.textView_title);
        TextView bodyTextView = (TextView) view.findViewById(R.id.textView_body);
        ImageView XImageView = (ImageView) view.findViewById(R.id.imageView_x);
        LinearLayout emptyLinearLayout = (LinearLayout) view.findViewById(R.id.empty_linear_layout);

        // A zero resource id means no title image was set.
        if (imageResId != 0) {
            imageViewTitle.setImageResource(imageResId);
        } else {
            imageViewTitle.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(mainTitle)) {
            textViewTitle.setVisibility(View.GONE);
        } else {
            textViewTitle.setText(mainTitle);
        }
        // The color is applied even when the title is hidden.
        if (titleColorRes != 0) {
            textViewTitle.setTextColor(getResources().getColor(titleColorRes));
        }
        if (TextUtils.isEmpty(body)) {
            bodyTextView.setVisibility(View.GONE);
        } else {
            bodyTextView.setText(body);
        }
        // onClick reacts only to R.id.button_blue, R.id.button_white and R.id.imageView_x; a
        // button found under any other id gets the listener, but its taps fall to the default
        // branch and do nothing.
        if (blueButtonRes != 0) {
            Button positiveButton = (Button) view.findViewById(blueButtonRes);
            positiveButton.setText(blueButtonText);
            positiveButton.setOnClickListener(this);
        } else {
            view.findViewById(R.id.button_blue).setVisibility(View.GONE);
        }
        Button negativeButton = null;
        if (whiteButtonRes != 0) {
            negativeButton = (Button) view.findViewById(whiteButtonRes);
            // ORing in the flag adds an underline and keeps any flags the button already has.
            negativeButton.setPaintFlags(negativeButton.getPaintFlags()
                    | Paint.UNDERLINE_TEXT_FLAG);
            negativeButton.setText(whiteButtonText);
            negativeButton.setOnClickListener(this);
        } else {
            view.findViewById(R.id.button_white).setVisibility(View.GONE);
        }
        // Title-only dialog: give the title extra room
        if (bodyTextView.getVisibility() == View.GONE
                && imageViewTitle.getVisibility() == View.GONE && negativeButton == null) {
            // Padding is in raw pixels: 40 on the left and right, 80 on the top and bottom. The
            // blue button may still be showing, since only the white one is tested.
            textViewTitle.setPadding(40, 80, 40, 80);
        }
        // imageXId is a drawable resource set on the X image, not a view id.
        if (imageXId != 0) {
            XImageView.setImageResource(imageXId);
            XImageView.setOnClickListener(this);
        } else {
            XImageView.setVisibility(View.GONE);
        }
        if (emptyView == null) {
            emptyLinearLayout.setVisibility(View.GONE);
        } else {
            emptyLinearLayout.setVisibility(View.VISIBLE);
            // The caller's LinearLayout must not already have a parent, because ViewGroup.addView
            // rejects a child that has one.
            emptyLinearLayout.addView(emptyView);
        }

        // Touching outside never closes the dialog; only back, the buttons or the X do.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Once detached, taps are ignored and the dialog is not dismissed.
        if (callbacksListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.button_blue: {
                callbacksListener.onPositiveButtonClicked();
                // With dismissBlueBtn false, the dialog and App.hasPopup stay as they were after
                // the positive callback.
                if (dismissBlueBtn) {
                    dismiss();
                    App.hasPopup = false;
                }
                break;
            }
            case R.id.button_white: {
                callbacksListener.onNegativeButtonClicked();
                dismiss();
                App.hasPopup = false;
                break;
            }
            case R.id.imageView_x: {
                callbacksListener.onXButtonClicked();
                dismiss();
                App.hasPopup = false;
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes later taps no-ops, and a re-created instance starts with a
        // null listener.
        callbacksListener = null;
    }

    /**
     * Builder class for CustomDialog.
     * 
     */
    public static class Builder {
        private int layoutResId;
        private String mainTitle;
        private String body;
        private int mainTitleTextColorRes;
        private int bodyTextColorRes;
        private int blueButtonRes;
        private int whiteButtonRes;
        private int imageXId;
        private String blueButtonText;
        private String whiteButtonText;
        private CallbacksListener callbacksListener;
        private Activity activity;
        private int dialogWidthInPixels;
        private int dialogHeightInPixels;
        private int imageResId;
        private int titleColorRes;
        private boolean isBackButtonActive = true;
        private boolean dismissBlueBtn = true;
        private LinearLayout emptyView;

        /**
         * The layout defaults to custom_dialog. The content view width is read at construction, so
         * it is zero if the activity has not been laid out yet.
         */
        public Builder(Activity activity) {
            layoutResId = R.layout.custom_dialog;
            this.activity = activity;
            this.dialogWidthInPixels = activity.findViewById(android.R.id.content).getWidth();
            this.dialogHeightInPixels = LayoutParams.WRAP_CONTENT;
        }

        public Builder setCallbacksListener(CallbacksListener callbacksListener) {
            this.callbacksListener = callbacksListener;
            return this;
        }

        public Builder setLayoutRes(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setImageResId(int imageResId) {
            this.imageResId = imageResId;
            return this;
        }

        public Builder setMainTitle(String mainTitle) {
            this.mainTitle = mainTitle;
            return this;
        }

        /**
         * Passing a string resource id selects this overload, which resolves the text through the
         * activity.
         */
        public Builder setMainTitle(int string) {
            this.mainTitle = activity.getString(string);
            return this;
        }

        public Builder setMainTitleColor(int colorRes) {
            mainTitleTextColorRes = colorRes;
            return this;
        }

        public Builder setBodyText(String bodyText) {
            this.body = bodyText;
            return this;
        }

        public Builder setBodyText(int bodyRes) {
            this.body = activity.getString(bodyRes);
            return this;
        }

        public Builder setBodyTextColor(int colorRes) {
            bodyTextColorRes = colorRes;
            return this;
        }

        /**
         * Takes the id of a button view inside the layout, not a string or drawable; the label
         * comes from setBlueButtonText.
         */
        public Builder setBlueButton(int blueButtonRes) {
            this.blueButtonRes = blueButtonRes;
            return this;
        }

        /**
         * This button is shown underlined; a zero id hides R.id.button_white.
         */
        public Builder setWhiteButton(int whiteButtonRes) {
            this.whiteButtonRes = whiteButtonRes;
            return this;
        }

        public Builder setBlueButtonText(String text) {
            this.blueButtonText = text;
            return this;
        }

        public Builder setWhiteButtonText(String text) {
            this.whiteButtonText = text;
            return this;
        }

        /**
         * Takes a drawable for the close image, unlike the button setters, which take view ids.
         */
        public Builder setXButton(int imageXId) {
            this.imageXId = imageXId;
            return this;
        }

        public Builder setTitleColor(int colorRes) {
            this.titleColorRes = colorRes;

            return this;
        }

        /**
         * Every dialog built from this Builder adds the same LinearLayout instance.
         */
        public Builder setEmptyView(LinearLayout emptyView) {
            this.emptyView = emptyView;
            return this;
        }

        public Builder isBackButtonActive(boolean isBackPressedActive) {
            this.isBackButtonActive = isBackPressedActive;
            return this;
        }

        public Builder toDismissBlueBtn(boolean toDismiss) {
            this.dismissBlueBtn = toDismiss;
            return this;
        }

        /**
         * Each call creates a new dialog from the Builder's current values.
         */
        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }

    /**
     * Listener interface for the CustomDialog.
     * 
     */
    public interface CallbacksListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();

        void onBackButtonClicked();

        void onXButtonClicked();

    }
}

/*
 * Builds a dialog from a DialogLayout created in code. The Builder collects a title, a message or
 * custom view, and up to two buttons. create fills the layout, hides each part that was not set,
 * picks button backgrounds by how many buttons are shown, and sizes the window to 95% of screen
 * width. Button taps are routed back to the listeners stored on the Builder.
 */
package com.qihoo.wallet.plugin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

public final class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static final class Builder {
        private String title;
        private String message;
        private View customView;
        private String positiveText;
        private String negativeText;
        /**
         * Package-private because the click listener classes read them from the Builder when a
         * button is tapped.
         */
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomDialog create() {
            CustomDialog dlg = new CustomDialog(context);
            // Must come before setContentView, since Android rejects window feature requests after
            // content is set.
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DialogLayout ll = new DialogLayout(context);
            ll.init();

            // A null or empty title hides the title view, its container and the divider.
            boolean hasTitle = !TextUtils.isEmpty(title);
            ll.iconView.setVisibility(View.GONE);
            if (hasTitle) {
            	ll.titleView.setText(title);
            }
            ll.titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
            ll.titleLayout.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
            ll.titleDivider.setVisibility(hasTitle ? View.VISIBLE : View.GONE);

            // A message takes priority, so when both are set the custom view is ignored; otherwise
            // the custom view replaces all content views.
            if (message != null) {
            	ll.messageView.setText(message);
            	// LinkMovementMethod makes link spans in the message respond to taps.
            	ll.messageView.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (customView != null) {
                ll.contentLayout.removeAllViews();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ll.contentLayout.addView(customView, params);
            }

            boolean hasPositive = positiveText != null;
            boolean hasNegative = negativeText != null;
            // A button is shown whenever its text is non-null, even if empty; without a listener
            // it is shown but gets no click listener here.
            if (hasPositive) {
            	ll.positiveButton.setText(positiveText);
                if (positiveListener != null) {
                	ll.positiveButton.setOnClickListener(new DialogButtonListener(this, dlg));
                }
            }
            if (hasNegative) {
            	ll.negativeButton.setText(negativeText);
                if (negativeListener != null) {
                	ll.negativeButton.setOnClickListener(new NegativeButtonListener(this, dlg));
                }
            }

            ll.positiveButton.setVisibility(hasPositive ? View.VISIBLE : View.GONE);
            ll.negativeButton.setVisibility(hasNegative ? View.VISIBLE : View.GONE);
            // Button backgrounds depend on whether one or both buttons are shown
            if (hasPositive && hasNegative) {
            	// With both buttons shown, positive takes the left background and negative the
            	// right.
            	ll.positiveButton.setBackgroundDrawable(ll.getLeftButtonBackground());
            	ll.negativeButton.setBackgroundDrawable(ll.getRightButtonBackground());
            } else if (hasPositive) {
            	ll.positiveButton.setBackgroundDrawable(ll.getSingleButtonBackground());
            } else if (hasNegative) {
            	ll.negativeButton.setBackgroundDrawable(ll.getSingleButtonBackground());
            }

            ll.buttonLayout.setVisibility((hasPositive || hasNegative) ? View.VISIBLE : View.GONE);
            ll.buttonDivider.setVisibility((hasPositive || hasNegative) ? View.VISIBLE : View.GONE);
            // The separator between the buttons appears only when both are shown.
            ll.buttonSeparator.setVisibility((hasPositive && hasNegative) ? View.VISIBLE : View.GONE);

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // For example a 1080-pixel-wide screen gives a 1026-pixel-wide dialog; the height
            // wraps the content.
            int w = (int) (dm.widthPixels * 0.95);
            dlg.getWindow().setLayout(w, LinearLayout.LayoutParams.WRAP_CONTENT);

            dlg.setContentView(ll);
            return dlg;
        }

        /**
         * Each setter returns the same Builder for chaining; nothing is applied until create.
         */
        public Builder setCustomView(View view) {	
            customView = view;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(String text,
                DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

}

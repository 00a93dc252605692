/*
 * Builds the dialog's whole view tree in code: a white vertical panel holding a title row, a
 * divider, the message content, another divider, and a row of two equal-width buttons with a thin
 * separator. The constructor creates nothing, so init must run before any view field is read;
 * until then every field is null. The views stay in package-visible fields for other code in this
 * package to fill or hide. Each button-background getter builds a new pressed-aware drawable.
 */
package com.qihoo.wallet.plugin.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The dialog's views, built in code (the plugin host ships no layouts): a title row with icon and
 * divider, the content with the message, and a row of two buttons with a separator.
 */
final class DialogLayout extends LinearLayout {

    ImageView iconView;
    TextView titleView;
    LinearLayout titleLayout;
    View titleDivider;
    LinearLayout contentLayout;
    TextView messageView;
    View buttonDivider;
    LinearLayout buttonLayout;
    TextView positiveButton;
    View buttonSeparator;
    TextView negativeButton;

    DialogLayout(Context context) {
        super(context);
    }

    void init() {
        Context context = getContext();
        // 16 dp converted to pixels for this screen, such as 32 px at density 2.0, reused for the
        // title and content padding.
        int padding = dp(16);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        titleLayout = new LinearLayout(context);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        titleLayout.addView(iconView);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleLayout.addView(titleView);
        addView(titleLayout);
        // divider takes raw pixels, not dp, so this rule is one pixel high across the full width
        // on every screen density.
        titleDivider = divider(LayoutParams.MATCH_PARENT, 1);
        addView(titleDivider);

        contentLayout = new LinearLayout(context);
        contentLayout.setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        messageView.setTextColor(0xFF333333);
        messageView.setTextSize(15);
        contentLayout.addView(messageView);
        addView(contentLayout);

        buttonDivider = divider(LayoutParams.MATCH_PARENT, 1);
        addView(buttonDivider);
        buttonLayout = new LinearLayout(context);
        positiveButton = button(context, 0xFFE8541E);
        // Width 0 with weight 1 on both buttons splits the row's remaining width evenly around the
        // one-pixel separator; each button is 48 dp high.
        buttonLayout.addView(positiveButton, new LayoutParams(0, dp(48), 1));
        // One pixel wide and as tall as the button row.
        buttonSeparator = divider(1, LayoutParams.MATCH_PARENT);
        buttonLayout.addView(buttonSeparator);
        negativeButton = button(context, 0xFF666666);
        buttonLayout.addView(negativeButton, new LayoutParams(0, dp(48), 1));
        addView(buttonLayout);
    }

    /**
     * The left, right and single getters give the same look; each call builds a fresh drawable, so
     * no two buttons share one drawable instance.
     */
    Drawable getLeftButtonBackground() {
        return buttonBackground();
    }

    Drawable getRightButtonBackground() {
        return buttonBackground();
    }

    Drawable getSingleButtonBackground() {
        return buttonBackground();
    }

    /** White, light grey while pressed. */
    private static Drawable buttonBackground() {
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, and the empty state set matches
        // everything, so the pressed entry must be added first.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFDDDDDD));
        background.addState(new int[0], new ColorDrawable(Color.WHITE));
        return background;
    }

    private TextView button(Context context, int textColor) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(textColor);
        button.setTextSize(16);
        return button;
    }

    private View divider(int width, int height) {
        View divider = new View(getContext());
        divider.setBackgroundColor(0xFFE0E0E0);
        divider.setLayoutParams(new LayoutParams(width, height));
        return divider;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 1.5, 16 dp gives 24 px and 48 dp gives 72 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

/*
 * Resolves colors, drawables and strings for account UI views, checking first for a ResourceItem
 * or string override keyed by resource name and falling back to the app's own packaged resources.
 * Items come from StyleResourceManager and strings from StringResourceManager; an item's type
 * ("color", "drawable", "tint_drawable", "selector") picks how its value is applied. The set*
 * methods apply the result straight to a widget and leave it unchanged when no item is found.
 */
package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.accounts.config.FilterableStateListDrawable;
import com.qihoo360.accounts.config.StringResourceManager;
import com.qihoo360.accounts.config.StyleResourceManager;
import com.qihoo360.accounts.config.model.ResourceItem;

public class ResourceReadUtils {
    /**
     * Marker value meaning "show an empty string", since an empty override value instead means
     * "use the packaged string".
     */
    public static final String EMPTY_STRING = "%EMPTY%";
    public static final String TYPE_COLOR = "color";

    public static int getColor(Context context, int resourceId) {
        ResourceItem resourceItem = StyleResourceManager.getImpl().getResourceItem(context, resourceId);
        // A non-empty value is parsed as a color literal such as "#FF0000"; otherwise the packaged
        // color with this id is used.
        if (!TextUtils.isEmpty(resourceItem.getValue())) {
            return Color.parseColor(resourceItem.getValue());
        } else {
            int sdk = Build.VERSION.SDK_INT;
            Resources resources = context.getResources();
            if (sdk >= 23) {
                // From API 23 the theme-aware overload is used with a null theme; older versions
                // only have the one-argument form.
                return resources.getColor(resourceId, null);
            } else {
                return resources.getColor(resourceId);
            }
        }
    }

    public static int getColor(Context context, ResourceItem resourceItem) {
        if (!TextUtils.isEmpty(resourceItem.getValue())) {
            return Color.parseColor(resourceItem.getValue());
        } else {
            // With no literal value, the item's id is taken as the name of a color resource in
            // this app's package.
            int resourceId = context.getResources().getIdentifier(resourceItem.getId(), TYPE_COLOR,
                    context.getPackageName());
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 23) {
                return context.getResources().getColor(resourceId, null);
            } else {
                return context.getResources().getColor(resourceId);
            }
        }
    }

    private static Drawable getDefaultDrawable(Context context, ResourceItem resourceItem) {
        // Looks up the packaged drawable named by the item's id, not its value.
        int id = context.getResources().getIdentifier(resourceItem.getId(), "drawable", context.getPackageName());
        return context.getResources().getDrawable(id);
    }

    public static Drawable getDrawable(Context context, int imageResId) {
        String id = context.getResources().getResourceName(imageResId);
        id = StyleResourceManager.readName(id);
        ResourceItem resourceItem = StyleResourceManager.getImpl().getResourceItem(id);
        // Falls back to the original packaged drawable when no item exists or the item yields no
        // drawable.
        Drawable drawable = resourceItem != null ? getDrawable(context, resourceItem) : null;
        if (drawable == null) {
            return context.getResources().getDrawable(imageResId);
        } else {
            return drawable;
        }
    }

    public static Drawable getDrawable(Context context, ResourceItem resourceItem) {
        String resValue = resourceItem.getValue();
        if (TextUtils.isEmpty(resValue)) {
            return null;
        }
        // The value is read as a drawable name; an unknown name gives identifier 0, and the lookup
        // failure is caught below so null is returned.
        int identifier = context.getResources().getIdentifier(resValue, "drawable", context.getPackageName());
        try {
            return context.getResources().getDrawable(identifier);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getImageResId(Context context, int imageResId) {
        String id = context.getResources().getResourceName(imageResId);
        id = StyleResourceManager.readName(id);
        ResourceItem resourceItem = StyleResourceManager.getImpl().getResourceItem(id);
        String resValue = resourceItem != null ? resourceItem.getValue() : null;
        if (resourceItem != null && !TextUtils.isEmpty(resValue)) {
            // An unknown drawable name makes getIdentifier return 0, which is returned as is.
            return context.getResources().getIdentifier(resValue, "drawable", context.getPackageName());
        }
        return imageResId;
    }

    public static Drawable getPureColorSelector(Context context, int pressedImageResId,
                                                String colorvalue) {
        // Without a color, the plain drawable is returned and no pressed effect is added.
        if (TextUtils.isEmpty(colorvalue)) {
            return context.getResources().getDrawable(pressedImageResId);
        }
        int[] statePressed = {android.R.attr.state_pressed};
        FilterableStateListDrawable selector = new FilterableStateListDrawable();
        Drawable drawable = context.getResources().getDrawable(pressedImageResId);
        int color = Color.parseColor(colorvalue);
        float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);
        // Lowers HSV brightness by 0.1 for the pressed look; for example a color with value 0.8
        // becomes 0.7 with the same hue and saturation.
        hsv[2] -= 0.1f;
        int darkColor = Color.HSVToColor(hsv);
        // The pressed entry is added before the wildcard entry, which matches every state, so that
        // with first-match state lookup the pressed tint can be shown.
        selector.addState(statePressed, drawable, new PorterDuffColorFilter(darkColor, PorterDuff.Mode.SRC_ATOP));
        // A second instance from the constant state lets the two entries carry different color
        // filters without sharing one Drawable object.
        selector.addState(StateSet.WILD_CARD, drawable.getConstantState().newDrawable(),
                new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        return selector;
    }

    /**
     * The item's id names the base drawable and its value is the tint color.
     */
    public static Drawable getPureColorSelector(Context context, ResourceItem resourceItem) {
        int normalImageResId = context.getResources().getIdentifier(resourceItem.getId(), "drawable",
                context.getPackageName());
        return getPureColorSelector(context, normalImageResId, resourceItem.getValue());
    }

    public static String getString(Context context, int resourceId) {
        String id = context.getResources().getResourceName(resourceId);
        id = StyleResourceManager.readName(id);
        // Starts as the empty marker, so if the string lookup throws, an empty string is returned
        // rather than the packaged string.
        String resValue = "%EMPTY%";
        try {
            StyleResourceManager.getImpl();
            resValue = StringResourceManager.getInstance().getString(id);
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(resValue)) {
            // An empty override value falls through to context.getString, while the marker value
            // yields "".
            return EMPTY_STRING.equals(resValue) ? "" : resValue;
        } else {
            return context.getString(resourceId);
        }
    }

    public static Drawable getTintDrawable(Context context, ResourceItem resourceItem) {
        String resValue = resourceItem.getValue();
        // The drawable named by the item's id is the starting point; for types other than color or
        // drawable it is returned untouched apart from its bounds.
        Drawable drawable = getDefaultDrawable(context, resourceItem);
        if (TextUtils.isEmpty(resValue)) {
            return drawable;
        }
        if (TYPE_COLOR.equalsIgnoreCase(resourceItem.getType())) {
            int color = Color.parseColor(resValue);
            // A parsed color of 0 (fully transparent) leaves the drawable untinted.
            if (color != 0) {
                // mutate keeps the color filter from affecting other drawables built from the same
                // resource.
                drawable = drawable.mutate();
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        } else if ("drawable".equalsIgnoreCase(resourceItem.getType())) {
            // For drawable items the value names a replacement; if it cannot be loaded, the
            // default drawable is used again below.
            drawable = getDrawable(context, resourceItem);
        }
        if (drawable == null) {
            drawable = getDefaultDrawable(context, resourceItem);
        }
        // Bounds are set to the intrinsic size so the result can be used in setCompoundDrawables,
        // which needs bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    public static void setBackground(Context context, View v, int resId) {
        String id = context.getResources().getResourceName(resId);
        setBackground(context, v, id);
    }

    public static void setBackground(Context context, View v, String id) {

        ResourceItem resourceItem = StyleResourceManager.getImpl().getResourceItem(id);
        // With no item for this name the view keeps its current background.
        if (resourceItem == null) {
            return;
        }
        if (TYPE_COLOR.equalsIgnoreCase(resourceItem.getType())) {
            v.setBackgroundColor(getColor(context, resourceItem));
        } else {
            Drawable drawable;
            if ("tint_drawable".equalsIgnoreCase(resourceItem.getType())) {
                int sdk = Build.VERSION.SDK_INT;
                drawable = getTintDrawable(context, resourceItem);
                // JELLY_BEAN is API 16, where View.setBackground first exists; older versions fall
                // through to setBackgroundDrawable after the if chain.
                if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackground(drawable);
                    return;
                }
            } else if ("selector".equalsIgnoreCase(resourceItem.getType())) {
                int sdk = Build.VERSION.SDK_INT;
                drawable = getPureColorSelector(context, resourceItem);
                if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackground(drawable);
                    return;
                }
            } else if ("drawable".equalsIgnoreCase(resourceItem.getType())) {
                // A drawable item whose value equals its own id (ignoring case) names the default
                // resource, so the background is left as it is.
                if (resourceItem.getValue().equalsIgnoreCase(resourceItem.getId())) {
                    return;
                }
                drawable = getDrawable(context, resourceItem);
                if (drawable == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= 16) {
                    v.setBackground(drawable);
                    return;
                }

            } else {
                // Unrecognized item types change nothing.
                return;
            }
            v.setBackgroundDrawable(drawable);
        }
    }

    public static void setCheckBox(Context context, CheckBox control, String id) {
        ResourceItem resourceItem = StyleResourceManager.getImpl().getResourceItem(id);
        if (resourceItem != null) {
            Drawable d;
            // Drawable items are loaded from their value and given bounds here; other types go
            // through getTintDrawable, which already sets bounds.
            if (resourceItem.getType().equals("drawable")) {
                d = getDrawable(context, resourceItem);
                if (d == null) {
                    return;
                }
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            } else {
                d = getTintDrawable(context, resourceItem);
            }
            // The image goes in the left compound position and replaces any other compound
            // drawables with null.
            control.setCompoundDrawables(d, null, null, null);
        }
    }

    public static void setHintTextColor(Context context, EditText control, String id) {
        ResourceItem resourceItem = StyleResourceManager.getImpl().getResourceItem(id);
        if (resourceItem != null && !TextUtils.isEmpty(id)) {
            control.setHintTextColor(getColor(context, resourceItem));
        }
    }


    public static void setListDivider(Context context, ListView control, String id) {
        ResourceItem resourceItem = StyleResourceManager.getImpl().getResourceItem(id);
        if (resourceItem == null) {
            return;
        }
        Drawable drawable = null;
        // Color and tint_drawable items both go through getTintDrawable, which tints only for
        // color items.
        if (TYPE_COLOR.equalsIgnoreCase(resourceItem.getType())) {
            drawable = getTintDrawable(context, resourceItem);
        } else if ("tint_drawable".equalsIgnoreCase(resourceItem.getType())) {
            drawable = getTintDrawable(context, resourceItem);
        } else if ("selector".equalsIgnoreCase(resourceItem.getType())) {
            drawable = getPureColorSelector(context, resourceItem);
        } else if ("drawable".equalsIgnoreCase(resourceItem.getType())) {
            // As in setBackground, a value equal to the id means keep the current divider.
            if (resourceItem.getValue().equalsIgnoreCase(resourceItem.getId())) {
                return;
            }
            drawable = getDrawable(context, resourceItem);
            if (drawable == null) {
                return;
            }
        } else {
            return;
        }
        control.setDivider(drawable);
    }

    public static void setProgressBar(Context context, ProgressBar control, String id) {
        ResourceItem resourceItem = StyleResourceManager.getImpl().getResourceItem(id);
        // The drawable is used only as the indeterminate drawable, so it shows only in
        // indeterminate mode.
        if (!TextUtils.isEmpty(id) && resourceItem != null) {
            Drawable d = getTintDrawable(context, resourceItem);
            if (d != null) {
                control.setIndeterminateDrawable(d);
            }
        }
    }

    public static void setText(TextView textView, int id) {
        String realKey = textView.getContext().getResources().getResourceName(id);
        realKey = StyleResourceManager.readName(realKey);
        // When the resolved key is empty the text view is left unchanged.
        if (!TextUtils.isEmpty(realKey)) {
            // 自定义string 值
            String customVal = StringResourceManager.getInstance()
                    .getString(realKey);
            // No override sets the packaged string, the marker sets an empty text, and any other
            // value is used as is.
            if (TextUtils.isEmpty(customVal)) {
                textView.setText(id);
            } else {
                if (EMPTY_STRING.equals(customVal)) {
                    textView.setText("");
                } else {
                    textView.setText(customVal);
                }

            }
        }
    }

    public static void setTextColor(Context context, TextView control, String id) {
        ResourceItem resourceItem = StyleResourceManager.getImpl().getResourceItem(id);
        if (resourceItem != null && !TextUtils.isEmpty(id)) {
            // Colors come from the item's literal value or else from the packaged color named by
            // its id.
            int color = getColor(context, resourceItem);
            control.setTextColor(color);
        }
    }
}

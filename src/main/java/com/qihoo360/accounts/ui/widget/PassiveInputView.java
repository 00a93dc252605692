/*
 * Builds a passive-login screen from a "|"-separated list of platform names. The first name the
 * factory can resolve fills the main button. Names after it become "other method" items, inflated
 * into a shared layout until the item cap is reached. Show items are cached by platform name, and
 * every tap passes the item's platform name and processor to the listener set through
 * setAuthClickListener.
 */
package com.qihoo360.accounts.ui.widget;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItemFactory;

import java.util.HashMap;
import java.util.Map;

public class PassiveInputView {

    /**
     * The cap includes the main button, so at most 1 main item and 3 other items are shown.
     */
    public static final int MAX_SHOW_AUTH_ITEMS = 4;
    private ViewFragment mViewFragment;
    private View mRootView;
    private View mFistBtnView;
    private ImageView mFirstBtnImg;
    private TextView mFirstShowName;
    private ViewGroup mOtherLoginMethodLayout;

    private IAuthLoginView.IAuthClickListener mAuthClickListener;

    /**
     * Caches factory results by platform name. A null result is stored as well.
     */
    private Map<String, PassiveShowItem> mShowItems = new HashMap<>();


    public PassiveInputView(ViewFragment fragment, View rootView) {
        mViewFragment = fragment;
        mRootView = rootView;
        mFistBtnView = mRootView.findViewById(R.id.qihoo_accounts_main_login_btn);
        mFirstBtnImg = (ImageView) mRootView.findViewById(R.id.qihoo_accounts_main_login_btn_img);
        mFirstShowName = (TextView) mRootView.findViewById(R.id.qihoo_accounts_main_login_btn_show_name);
        mOtherLoginMethodLayout = (ViewGroup) mRootView.findViewById(R.id.qihoo_accounts_other_login_methods_layout);
    }

    /**
     * 创建其他登录方式
     */
    private void addOtherLoginMethod(final PassiveShowItem showItem) {
        // Unresolved platforms add nothing to the layout.
        if (showItem == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mViewFragment.getAppViewActivity());
        View otherLoginMethodView = inflater.inflate(R.layout.qihoo_accounts_other_login_item,
                mOtherLoginMethodLayout, false);
        final ImageView otherLoginImg = (ImageView) otherLoginMethodView
                .findViewById(R.id.qihoo_accounts_other_login_icon);
        otherLoginImg.setImageDrawable(
                ResourceReadUtils.getDrawable(mViewFragment.getAppViewActivity(),
                        showItem.getIconRes()));
        TextView otherShowName = (TextView) otherLoginMethodView
                .findViewById(R.id.qihoo_accounts_other_show_name);
        otherShowName.setText(
                ResourceReadUtils.getString(mViewFragment.getAppViewActivity(),
                        showItem.getShowNameRes()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A weight of 1 on every item makes the items share the layout's spare space equally.
        params.weight = 1;
        otherLoginMethodView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mAuthClickListener != null) {
                    mAuthClickListener.call(showItem.getPlatformName(), showItem.getProcessor());
                }
            }
        });
        mOtherLoginMethodLayout.addView(otherLoginMethodView, params);
    }

    /**
     * Recurses past names the factory cannot resolve and returns the index used for the main
     * button. For ["x","wx"] with "x" unknown, it fills the button from "wx" and returns 1. If no
     * name resolves, it returns the array length and the button is left unchanged.
     */
    private int createFistItem(String[] platformArray, int index) {
        if (index >= platformArray.length) {
            return index;
        }
        final PassiveShowItem firstItem = createPassiveShowItem(platformArray[index]);
        if (firstItem == null) {
            return createFistItem(platformArray, index + 1);
        }
        mFistBtnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mAuthClickListener != null) {
                    mAuthClickListener.call(firstItem.getPlatformName(), firstItem.getProcessor());
                }
            }
        });
        mFirstBtnImg.setImageDrawable(ResourceReadUtils.getDrawable(mViewFragment.getAppViewActivity(),
                firstItem.getPassiveMainIconRes()));
        // Tints the main icon with the item's own color resource.
        mFirstBtnImg.setColorFilter(ResourceReadUtils.getColor(mViewFragment.getAppViewActivity()
                , firstItem.getShowColorResId()));
        mFirstShowName.setText(ResourceReadUtils.getString(mViewFragment.getAppViewActivity(),
                firstItem.getMainShowNameRes()));
        return index;
    }

    private PassiveShowItem createPassiveShowItem(String platform) {
        // A cached item is reused; otherwise the factory is asked. The result is stored either
        // way.
        PassiveShowItem showItem = mShowItems.get(platform);
        if (showItem == null) {
            showItem = PassiveShowItemFactory.getInstance().create(platform);
        }
        mShowItems.put(platform, showItem);
        return showItem;
    }

    public void setAuthClickListener(IAuthLoginView.IAuthClickListener authClickListener) {
        mAuthClickListener = authClickListener;
    }

    public void updateView(String authItem) {
        if (TextUtils.isEmpty(authItem)) {
            return;
        }
        // The pipe is escaped because split takes a regular expression, where a bare | means
        // alternation. For example, "qq|wx|weibo" gives three names.
        String[] platformArray = authItem.split("\\|");
        if (platformArray == null || platformArray.length < 0) {
            return;
        }
        // otherItemCount starts at 1 to count the main button and grows only for resolved items.
        // For "a|b|c|d|e", all resolvable, "a" becomes the main button and b, c and d are added.
        // Earlier other items are not removed, so each call appends to the layout.
        int index = createFistItem(platformArray, 0);
        int otherItemCount = 1;
        for (int i = index + 1; i < platformArray.length && otherItemCount < MAX_SHOW_AUTH_ITEMS; i++) {
            PassiveShowItem showItem = createPassiveShowItem(platformArray[i]);
            if (showItem != null) {
                otherItemCount++;
            }
            addOtherLoginMethod(showItem);
        }
    }

}

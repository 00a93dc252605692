/*
 * Builds a row of third-party login buttons from an item key and forwards taps on them to a click
 * listener. The public updateView(String) clears the container, asks AuthUiApi for the list of
 * item names, and inflates and adds one row view per name. It then hands each view to the private
 * updateView(View, String), which sets the view's visibility, icon and last-login badge and
 * attaches the click handler. The last-used platform is read once in the constructor and shared by
 * every later call. The listener set through setAuthClickListener is read only when a view is
 * tapped.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.socialize.SocializeManager;
import com.qihoo.socialize.auth.BaseQuickLogin;
import com.qihoo.socialize.Validator;
import com.qihoo.socialize.ValidatorRegistry;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.oauth.AuthUiApi;
import com.qihoo360.accounts.ui.tools.DensityUtil;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItemFactory;

import java.util.ArrayList;
import java.util.Locale;

public class AuthLoginInputView {
    private LinearLayout mRootView;
    private LinearLayout mTitleView;
    private ViewFragment mViewFragment;
    private IAuthLoginView.IAuthClickListener mAuthClickListener = null;
    private LayoutInflater mInflater;
    /**
     * Read once at construction from LastLoginPlatformSaver, so a platform saved later is not
     * badged until a new instance is created.
     */
    private final String mPlatform;

    public AuthLoginInputView(ViewFragment fragment, View rootView) {

        mPlatform = new LastLoginPlatformSaver(fragment.getAppViewActivity()).getData();

        mViewFragment = fragment;
        mRootView = (LinearLayout) rootView.findViewById(R.id.auth_login_input_layout);
        mTitleView = (LinearLayout) rootView
                .findViewById(R.id.auth_login_input_title_layout);
        mInflater = LayoutInflater.from(mViewFragment.getAppViewActivity());
    }

    /**
     * Calls equals on the argument, so the platform name must be non-null; a null mPlatform simply
     * gives false.
     */
    private boolean isLastLogin(String platform) {
        if (platform.equals(mPlatform)) {
            return true;
        }
        return false;
    }

    private void updateView(View view, final String item) {
        final PassiveShowItem showItem = PassiveShowItemFactory.getInstance().create(item);
        Log.d("LZC", "item:" + item);
        // Names the factory cannot map are left as an empty inflated row, with no icon or click
        // handler.
        if (showItem == null) {
            Log.d("LZC", "null item:" + item);
            return;
        }
        // Only items whose processor is an auth login get this check; other items keep the
        // visibility from the inflated layout.
        if (showItem.getProcessor().isAuthLogin()) {
            BaseQuickLogin platformValue = SocializeManager.getInstance(mRootView.getContext().getApplicationContext()).getPlatform(showItem.getPlatformName());
            Validator validator = ValidatorRegistry.getValidator(showItem.getPlatformName());
            // An auth item is shown only when SocializeManager has the platform registered and its
            // validator accepts it; otherwise it stays in the container as GONE. The title is made
            // visible as soon as one item passes, and nothing here hides it again.
            if (platformValue != null && validator.isValid()) {
                view.setVisibility(View.VISIBLE);
                mTitleView.setVisibility(View.VISIBLE);
            } else {
                Log.d("LZC","gone item:"+item);
                view.setVisibility(View.GONE);
            }
        }

        ImageView iconImg = (ImageView) view.findViewById(R.id.auth_login_icon);
        iconImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The icon is forced to a fixed 25dp square, converted to pixels for the current screen,
        // whatever size the item layout declares.
        ViewGroup.LayoutParams layoutParams = iconImg.getLayoutParams();
        int widthHeight = DensityUtil.dip2px(mRootView.getContext().getApplicationContext(), 25.0f);
        layoutParams.width = widthHeight;
        layoutParams.height = widthHeight;
        iconImg.setLayoutParams(layoutParams);
        iconImg.setImageDrawable(ResourceReadUtils.getDrawable(mViewFragment.getAppViewActivity(),
                showItem.getMainIconRes()));
        ImageView lastIcon = (ImageView) view.findViewById(R.id.last_auth_login_icon);

        Log.e("xx", "showItem.getPlatformName():" + showItem.getPlatformName());
        if (isLastLogin(showItem.getPlatformName())) {
            lastIcon.setVisibility(View.VISIBLE);
            // For any default-locale language other than "zh", the badge image is replaced with
            // icon_last_auth_login. Chinese keeps the drawable from the layout.
            String language = Locale.getDefault().getLanguage();
            // 英文或其他语言
            if (!"zh".equals(language)) {
                lastIcon.setImageResource(R.drawable.icon_last_auth_login);
            }
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so rows with and without a badge
            // line up.
            lastIcon.setVisibility(View.INVISIBLE);
        }
        // The listener field is read at click time, so setAuthClickListener may be called before
        // or after updateView.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mAuthClickListener != null) {
                    mAuthClickListener.call(showItem.getPlatformName(), showItem.getProcessor());
                }
            }
        });
    }

    public void setAuthClickListener(IAuthLoginView.IAuthClickListener mAuthClickListener) {
        this.mAuthClickListener = mAuthClickListener;
    }

    public void updateView(String authItem) {
        // Old rows are cleared before the null check, so a null item list leaves the container
        // empty.
        mRootView.removeAllViews();
        ArrayList<String> authItems = AuthUiApi.getInstance().getItems(authItem);
        if (authItems == null) {
            return;
        }
        // The orientation is checked once per call; a later rotation takes effect only when
        // updateView is called again.
        boolean isHorizontal = mViewFragment.getAppViewActivity().getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        for (String item : authItems) {
            // 横屏时跳过qq
            if (isHorizontal && item.equals("qq")) {
                continue;
            }
            // Inflated against the container with attachToRoot false so its layout params apply,
            // then added before being configured.
            View view = mInflater.inflate(R.layout.auth_login_input_item, mRootView, false);
            mRootView.addView(view);
            updateView(view, item);
        }
    }
}

package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginCountrySaver;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
// import com.qihoo360.accounts.ui.base.tools.saver.PhoneLastLoginSaver; // UNJOINED: sms-login
// import com.qihoo360.accounts.ui.base.tools.saver.SavedMobileModel; // UNJOINED: sms-login
import com.qihoo360.accounts.ui.base.v.IOverseaPhoneLoginView;

/**
 * Presenter for phone-number and password login. On success it remembers the number, the country
 * and this login method for the next visit.
 */
public class PhonePasswordLoginPresenter extends BasePasswordLoginPresenter<IOverseaPhoneLoginView> {

    private Country mCountry;
    // private PhoneLastLoginSaver mPhoneLastLoginSaver; // UNJOINED: sms-login
    private LastLoginCountrySaver mlastLoginCountrySaver;

    @Override
    public void onResume() {
        super.onResume();
        mView.setCountryAction(new UserActionCallback() {
            @Override
            public void call() {
                // Request code 17 links this country picker to the check in onActivityResult, so
                // the two must change together.
                showView("qihoo_account_select_country", null, 17);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 17) {
            if (resultCode == Activity.RESULT_OK) {
                mCountry = data.getParcelableExtra("data");
                mView.updateSelectedCountryInfo(mCountry.getCountryCode(), mCountry.getCountryName());
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Start from the default country so mCountry has a value even when nothing saved applies.
        mCountry = CountrySelectUtil.getDefaultCountry(mActivity);
        // mPhoneLastLoginSaver = new PhoneLastLoginSaver(mActivity); // UNJOINED: sms-login
        mlastLoginCountrySaver = new LastLoginCountrySaver(mActivity);
        boolean showLastAcc = bundle.getBoolean("show_last_account", false);
        // The saved number is restored only when the last successful login was through this page,
        // which is marked "PhonePwd" in onSuccess.
        if (showLastAcc && "PhonePwd".equals(new LastLoginPlatformSaver(mActivity).getData())) {
            // SavedMobileModel model = mPhoneLastLoginSaver.getData(); // UNJOINED: sms-login
            // mCountry = model.getCountry(); // UNJOINED: sms-login
            // String phoneNumber = model.getPhoneNumber(); // UNJOINED: sms-login
            // // The view is filled only when both the country and the number were saved. // UNJOINED: sms-login
            // if (mCountry != null && !TextUtils.isEmpty(phoneNumber)) { // UNJOINED: sms-login
                // mView.setLastLoginPhone(mCountry.getCountryCode(), mCountry.getCountryName(), phoneNumber); // UNJOINED: sms-login
            // } // UNJOINED: sms-login
        } else {
            String saveData = mlastLoginCountrySaver.getData();
            if (!TextUtils.isEmpty(saveData)) {
                // Only the saved country value is known here. The country is rebuilt from it with
                // a pattern that accepts optional whitespace followed by 5 to 15 digits.
                mCountry = new Country("", saveData, "\\s*[0-9]{5,15}", "");
                mView.setLastLoginPhone(mCountry.getCountryCode(), mCountry.getCountryName(), "");
            }
        }
    }

    @Override
    public void onSuccess(UserTokenInfo userTokenInfo) {
        // if (mPhoneLastLoginSaver != null) { // UNJOINED: sms-login
            // // Save before calling super so the data is already stored when the next onCreate reads // UNJOINED: sms-login
            // // it with show_last_account. // UNJOINED: sms-login
            // mPhoneLastLoginSaver.saveData(new SavedMobileModel(mView.getPhoneNumber(), mCountry)); // UNJOINED: sms-login
        // } // UNJOINED: sms-login
        LastLoginPlatformSaver saver = new LastLoginPlatformSaver(mActivity);
        saver.saveData("PhonePwd");
        super.onSuccess(userTokenInfo);
    }
}

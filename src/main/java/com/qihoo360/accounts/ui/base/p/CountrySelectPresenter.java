/*
 * Loads the country list for a picker, first from a JSON string cached in shared preferences and
 * then from a network RPC, whose string response is parsed the same way and then cached. Parsing
 * flattens groups into one list: each group's key becomes a header Country, followed by that
 * group's countries. The group keys, minus the first, become sidebar sections. onResume hands the
 * view these same list objects, so parsing clears and refills them in place and then asks the view
 * to refresh. Picking a non-header item returns it to the caller with RESULT_OK under the "data"
 * extra.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.model.GroupCountry;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.ICountrySelectView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 国家联动Presenter
 *
 */
public class CountrySelectPresenter extends AbsBasePresenter<ICountrySelectView>
        implements IQucRpcListener {

    public static final int REQUEST_CODE_COUNTRY_SELECT = 0x11;

    private static final String TAG = "CountrySelectPresenter";

    private List<String> mSelection;
    private List<Country> mCountries;

    private AccountCustomDialog mLoadingDialog;

    /**
     * 点击Item执行事件
     *
     */
    private void clickItem(Country country) {
        if (country == null) {
            return;
        }
        // 如果是分组则不作任何操作
        if (country.isGroup()) {
            return;
        }
        // The chosen country is sent back only while both activity and view are attached;
        // otherwise the tap is ignored.
        if (mActivity != null && mView != null) {
            Intent intent = new Intent();
            intent.putExtra("data", country);
            mActivity.backView(Activity.RESULT_OK, intent);
        }
    }

    /**
     * 初始化数据源
     */
    private void initDatas() {
        try {
            String soup = CountrySelectUtil.getSharedprefrencesCounties(mActivity);

            // A malformed cache is silently skipped, leaving the lists empty so the network
            // request below shows the loading dialog.
            parseCountryInfo(soup);
        } catch (JSONException e) {
        }
    }

    /**
     * 填充国家资料
     *
     * @param soup 待解析的字符流
     */
    private void parseCountryInfo(String soup) throws JSONException {
        JSONArray root = new JSONArray(soup);
        List<GroupCountry> groupCountryList = new ArrayList<GroupCountry>();
        List<String> selection = new ArrayList<String>();
        for (int i = 0; i < root.length(); i++) {
            JSONObject object = root.getJSONObject(i);
            GroupCountry groupCountry = new GroupCountry();
            groupCountry.parse(object);
            selection.add(groupCountry.getKey());
            groupCountryList.add(groupCountry);
        }
        // 侧边栏不显示第一个分组
        selection.remove(0);
        // The lists are cleared and refilled rather than reassigned, because the view already
        // holds these references from onResume.
        mSelection.clear();
        mSelection.addAll(selection);
        mCountries.clear();
        for (GroupCountry groupCountry : groupCountryList) {
            // group title
            mCountries.add(new Country(groupCountry.getKey()));
            // region data
            mCountries.addAll(groupCountry.getCountries());
        }
        mView.notifyCountryList();
        mView.notifySidebarSections();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSelection = new ArrayList<String>();
        mCountries = new ArrayList<Country>();

        // Returning false removes the handler after one run, so the cache load and network request
        // happen once, after the queue first goes idle rather than inside onCreate.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                initDatas();
                updateStateListDatas();
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Dismisses any loading dialog still showing so it does not outlive the activity.
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        mView.setSidebarSections(mSelection);
        mView.setAdapterCountries(mCountries);
        mView.setOnCountrySelectListener(new ICountrySelectView.OnCountrySelectListener() {
            @Override
            public void onCountrySelected(Country country) {
                clickItem(country);
            }
        });
    }

    @Override
    public void onRpcError(int method, int key, String message, RpcResponseInfo responseInfo) {
        // On failure the dialog closes and an error toast is shown; any list already loaded from
        // the cache stays displayed.
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
        ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, method, key, message));
    }

    @Override
    public void onRpcSuccess(RpcResponseInfo responseInfo) {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
        String data = responseInfo.getString();
        try {
            // Parsing comes before caching, so a response that fails to parse is never written
            // over the stored copy.
            parseCountryInfo(data);

            // 缓存大部队(放到SharedPrefrences)
            CountrySelectUtil.setSharedprefrencesCounties(mActivity, data);
        } catch (Exception e) {
        }
    }

    /**
     * 从网络获取国家列表数据
     */
    public void updateStateListDatas() {
        // initDatas runs first in the idle callback, so a usable cache suppresses the dialog; the
        // request below is still sent to refresh the list.
        if (mCountries == null || mCountries.size() <= 0) {
            mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                    8, null);
            mLoadingDialog.show();
        }
        QucRpc request = new QucRpc(mActivity, ClientAuthKey.getInstance(), this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("language", ResourceReadUtils.getString(mActivity, R.string.language));
        request.request("CommonAccount.getSortStateList",
                map, null, null, CoreConstant.ResponseDataType.RESPONSE_STRING, "data");
    }
}

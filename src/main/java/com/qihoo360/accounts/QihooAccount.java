/*
 * Holds one signed-in account: its qid, the q and t tokens, the account name, an owned flag and a
 * Bundle of string extras such as email, mobile, nickname and avatar. It can be built from a
 * Parcel, another account, plain values or a JSON object, and written back to a Parcel or JSON;
 * every constructor but the Parcel one rejects an empty qid, q or t. Equality and hashing use the
 * qid alone, so records with different tokens for the same qid are equal, which
 * compareIfNeedUpdate relies on.
 */
package com.qihoo360.accounts;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class QihooAccount implements Parcelable {
	public static final int LOGIN_TYPE_INVAILD = -1;
	public static final int LOGIN_TYPE_MOBILE = 1;
	public static final int LOGIN_TYPE_EMAIL = 2;
	public static final int LOGIN_TYPE_USERNAME = 3;

	public static final String KEY_LOGINEMAIL = "key_loginemail";
	public static final String KEY_SECMOBILE = "key_secmobile";
	public static final String KEY_MOBILE = "key_mobile";
	public static final String KEY_USERNAME = "key_username";
	public static final String KEY_NICKNAME = "key_nickname";
	public static final String KEY_AVATORURL = "key_avatorurl";
	public static final String KEY_AVATOFLAG = "key_avatorflag";
	public static final String DEFAULT_NAME_PREFIX = "360U";

	public static final String KEY_PLANTFORM = "key_plantform";
	public static final String DEFAULT_PLATFORM_NAME = "default_360";

	public static final String KEY_ORIGINAL_INFO = "key_original_info";

	private static final String TAG = "ACCOUNT.QihooAccount";
	private static final String JSON_SAVE_QID = "qid";
	private static final String JSON_SAVE_ACCOUNT = "account";
	private static final String JSON_SAVE_Q = "q";
	private static final String JSON_SAVE_T = "t";
	private static final String JSON_SAVE_ACCOUNT_DATA = "accountdata";

	public String mQID;
	public String mQ;
	public String mT;
	public String mAccount;
	public boolean mOwned;

	/**
	 * Extra string fields looked up by the KEY_ constants; initialize never leaves it null, while
	 * the Parcel constructor keeps whatever readBundle returns.
	 */
	private Bundle mAccountBundle;

	public int getLoginType() {
		int logintype = LOGIN_TYPE_INVAILD;
		// Checked in the order secure mobile, email, user name, so the first extra equal to
		// mAccount decides the type; no match gives LOGIN_TYPE_INVAILD.
		if (mAccount.equals(getAccountValue(KEY_SECMOBILE))) {
			logintype = LOGIN_TYPE_MOBILE;
		} else if (mAccount.equals(getAccountValue(KEY_LOGINEMAIL))) {
			logintype = LOGIN_TYPE_EMAIL;
		} else if (mAccount.equals(getAccountValue(KEY_USERNAME))) {
			logintype = LOGIN_TYPE_USERNAME;
		}
		return logintype;
	}

	protected QihooAccount(Parcel in) {
		// Reads fields in the same order writeToParcel writes them; changing one side without the
		// other garbles every field after the change.
		this.mAccount = in.readString();
		this.mQID = in.readString();
		this.mQ = in.readString();
		this.mT = in.readString();
		this.mOwned = in.readByte() != 0;
		this.mAccountBundle = in.readBundle();
	}

	public QihooAccount(QihooAccount account) {
		if (null == account) {
			throw new IllegalArgumentException(
					"Invalid parameters - account is null!");
		}

		if (TextUtils.isEmpty(account.mQID) || TextUtils.isEmpty(account.mQ)
				|| TextUtils.isEmpty(account.mT)) {
			throw new IllegalArgumentException(
					"Invalid parameters - account's qid, q, t cannot be null!");
		}

		this.mAccount = account.mAccount;
		this.mQID = account.mQID;
		this.mQ = account.mQ;
		this.mT = account.mT;
		this.mOwned = account.mOwned;
		// The Bundle is shared, not copied, so changing extras on one account shows on the other.
		this.mAccountBundle = account.mAccountBundle;
	}

	public QihooAccount(String account, String qid, String q, String t,
			boolean owned, Bundle bundle) {
		this.initialize(account, qid, q, t, owned, bundle);
	}

	public QihooAccount(JSONObject json) {
		if (null == json) {
			throw new IllegalArgumentException(
					"Invalid parameters - JSONObject is null!");
		}

		// optString yields an empty string for a missing key, so a JSON object without qid, q or t
		// makes initialize throw.
		String qid = json.optString(JSON_SAVE_QID);
		String q = json.optString(JSON_SAVE_Q);
		String t = json.optString(JSON_SAVE_T);
		String account = json.optString(JSON_SAVE_ACCOUNT);

		JSONObject dataObj = json.optJSONObject(JSON_SAVE_ACCOUNT_DATA);
		Bundle bundle = this.buildBundleFromJSONObject(dataObj);

		// The owned flag is not stored in JSON, so accounts loaded this way always start unowned.
		this.initialize(account, qid, q, t, false, bundle);
	}

	public static final Parcelable.Creator<QihooAccount> CREATOR = new Parcelable.Creator<QihooAccount>() {
		@Override
		public QihooAccount createFromParcel(Parcel in) {
			return new QihooAccount(in);
		}

		@Override
		public QihooAccount[] newArray(int size) {
			return new QihooAccount[size];
		}
	};

	private Bundle buildBundleFromJSONObject(JSONObject json) {
		Bundle b = new Bundle();
		if (null == json)
			return b;

		Iterator<String> it = json.keys();
		if (null == it)
			return b;

		while (it.hasNext()) {
			String key = it.next();
			// optString stores every value as a string, so numbers or nested objects come back in
			// their string form.
			b.putString(key, json.optString(key));
		}
		return b;
	}

	private JSONObject buildJSONObjectFromBundle(Bundle b) throws JSONException {
		JSONObject json = new JSONObject();
		if (null == b)
			return json;

		Set<String> keys = b.keySet();
		for (String key : keys) {
			// getString gives null for a Bundle value that is not a String.
			json.put(key, b.getString(key));
		}

		return json;
	}

	private void initialize(String account, String qid, String q, String t,
			boolean owned, Bundle bundle) {
		this.mAccount = account;
		this.mQID = qid;
		this.mQ = q;
		this.mT = t;
		this.mOwned = owned;

		// mAccount may be empty here; only isValid requires it.
		if (TextUtils.isEmpty(this.mQID) || TextUtils.isEmpty(this.mQ)
				|| TextUtils.isEmpty(this.mT)) {
			throw new IllegalArgumentException("Invalid parameters!");
		}

		if (null != bundle) {
			this.mAccountBundle = bundle;
		} else {
			this.mAccountBundle = new Bundle();
		}
	}

	public boolean accountValueIsDefault() {
		if (this.isValid()) {
			// For qid "123" the default name is "360U123", matched ignoring case.
			String defaultValue = QihooAccount.DEFAULT_NAME_PREFIX + this.mQID;
			return this.mAccount.equalsIgnoreCase(defaultValue);
		} else {
			return false;
		}
	}

	public final boolean compareIfNeedUpdate(QihooAccount account) {
		if (null == account)
			return false;

		if (!account.isValid())
			return false;

		if (!this.isValid())
			return false;

		// Equal means same qid; only then does a differing q, t or string form mean the stored
		// record should be replaced.
		if (!account.equals(this))
			return false;

		return !this.mQ.equals(account.mQ) || !this.mT.equals(account.mT)
				|| !this.toString().equals(account.toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;

		if (!(o instanceof QihooAccount))
			return false;

		QihooAccount compareAccount = (QihooAccount) o;
		return this.mQID.equals(compareAccount.mQID);
	}

	public String getAccount() {
		return this.mAccount;
	}

	public Bundle getAccountData() {
		return this.mAccountBundle;
	}

	public String getAccountValue(String key) {
		if (null != this.mAccountBundle) {
			return this.mAccountBundle.getString(key);
		} else {
			return null;
		}
	}

	public String getAvatorFlag() {
		return this.getAccountValue(KEY_AVATOFLAG);
	}

	public String getAvatorUrl() {
		return this.getAccountValue(KEY_AVATORURL);
	}

	public String getLoginEmail() {
		return this.getAccountValue(KEY_LOGINEMAIL);
	}

	public String getMobile() {
		return this.getAccountValue(KEY_MOBILE);
	}

	public String getNickName() {
		return this.getAccountValue(KEY_NICKNAME);
	}

	public String getPlatform() {
		return this.getAccountValue(KEY_PLANTFORM);
	}

	@Deprecated
	public String getSecMobile() {
		return this.getAccountValue(KEY_SECMOBILE);
	}

	public String getUserName() {
		return this.getAccountValue(KEY_USERNAME);
	}

	@Override
	public int hashCode() {
		// Uses only mQID, matching equals; 17*31 is the constant 527.
		return 17 * 31 + this.mQID.hashCode();
	}

	public final boolean isValid() {
		if (TextUtils.isEmpty(this.mQID))
			return false;
		if (TextUtils.isEmpty(this.mQ))
			return false;
		if (TextUtils.isEmpty(this.mT))
			return false;
		return !TextUtils.isEmpty(this.mAccount);
	}

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		// Any failure inside the try is swallowed, so the returned object may hold only the keys
		// put before it.
		try {
			json.put(JSON_SAVE_QID, this.mQID);
			json.put(JSON_SAVE_Q, this.mQ);
			json.put(JSON_SAVE_T, this.mT);
			json.put(JSON_SAVE_ACCOUNT, this.mAccount);
			json.put(JSON_SAVE_ACCOUNT_DATA,
					this.buildJSONObjectFromBundle(this.mAccountBundle));

		} catch (Throwable e) {
		}

		return json;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mAccount);
		dest.writeString(this.mQID);
		dest.writeString(this.mQ);
		dest.writeString(this.mT);
		// Stored as one byte and read back as true for any nonzero value.
		dest.writeByte((byte) (this.mOwned ? 1 : 0));
		dest.writeBundle(this.mAccountBundle);
	}
}

/*
 * Persists the signed-in account in its own preference store as DES-encrypted JSON and reads it
 * back on demand. Every query such as hasAccount, isLoggedIn or getQid decrypts and parses the
 * stored value again, so that string is the single source of truth. clearAccount wipes the whole
 * store, which logs the user out.
 */
package com.qihoo.mall.common.storage

import android.text.TextUtils
import com.qihoo.frame.storage.PreferenceStore
import com.qihoo.frame.utils.log.Logger2
import com.qihoo.frame.utils.util.Md5Util
import com.qihoo360.accounts.QihooAccount
import com.qihoo360.accounts.base.utils.DesUtil
import org.json.JSONObject

object AccountStorage : PreferenceStore(Md5Util.md5Text("iot-mall-account")) {
    val instance: AccountStorage
        get() = this

    private var accountKey = Md5Util.md5Text("account")
    private var enabled: Boolean = true

    // The account is stored as DES-encrypted JSON
    fun saveAccount(account: QihooAccount?) {
        // A null account, an empty JSON string or an empty encryption result leaves the previously
        // saved account unchanged.
        if (null == account) return
        val jsonStr = account.toJSONObject().toString()
        if (!TextUtils.isEmpty(jsonStr)) {
            val encryptKey = DesUtil.encryptDES(jsonStr, "DES_KEY_PLACEHOLDER")
            if (!TextUtils.isEmpty(encryptKey)) {
                putString(accountKey, encryptKey)
            }
        }
    }

    /**
     * Reports enabled to the base store as its commit-on-write setting; nothing here changes
     * enabled, so it stays true.
     */
    override val isCommitOnWrite: Boolean
        get() = enabled

    fun hasAccount(): Boolean {
        return getAccount() != null
    }

    fun isLoggedIn(): Boolean {
        return hasAccount()
    }

    fun getQid(): String {
        return getAccount()?.mQID ?: ""
    }

    fun getAccount(): QihooAccount? {
        var account: QihooAccount? = null
        // A missing value, a failed decryption or bad JSON is logged and returns null, which
        // hasAccount reports as no account.
        try {
            val encryptKey = getString(accountKey, "")
            val jsonStr = DesUtil.decryptDES(encryptKey, "DES_KEY_PLACEHOLDER")
            account = QihooAccount(JSONObject(jsonStr))
        } catch (e: Exception) {
            Logger2.instance.error(
                "AccountStorage",
                "getQihooAccount error = $e, message = ${e.localizedMessage}"
            )
        }
        return account
    }

    fun clearAccount() {
        Logger2.instance.debug("AccountStorage", "clearAccount")
        clear()
    }
}

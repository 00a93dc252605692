/*
 * Keeps the RSA public key the account client uses, persisted in a SharedPreferences file.
 * initPubKey loads the stored key or a built-in default; updatePubKey decrypts a supplied key with
 * a second built-in key and stores it. Both go through initRsaPubKey, which checks that the chosen
 * key parses as an X.509 public key and reverts to the default if it does not; getRsaPubKey
 * returns the result.
 */
package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.RSAUtil;

public class UserCenterRsaManager {

    /**
     * Passed as the mode argument to getSharedPreferences; the value matches Android's
     * Context.MODE_MULTI_PROCESS flag.
     */
    private final int MODE_MULTI_PROCESS = 0x4;

    private final String RSA_PUBLICE_KEY_DEFAULT="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9oNZHDXyGxNNfBhfk/+WAtjVE\nT1sLWQraDBLHd0821Ow4yp6p+zvHB6yXSUEt2/lLVW7Q0/RVHuxnwtg6cKYdDInq\nMznSLIKjXPkd6Dfft8nz8vkOdSUlzQtE3T4dvaagbH76lBGB2wuLNOV0D2UcUyvR\nu2puKtYjgDNm/O0apQIDAQAB";
    /**
     * Starts as the default, so getRsaPubKey returns a key even before any init call.
     */
    private String rsaPubKey = RSA_PUBLICE_KEY_DEFAULT;
    /**
     * Used only to decrypt the key handed to updatePubKey, never as the active key.
     */
    private final String RSA_UPDATE_PUBLICE_KE_DEFAULT = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDiKuGw2IE5j4YwRw4RiISWwM1K\neRCl8aGI92Hm7/pVhUPx0gulQ1GO6BjYT7RWRJ49heTDVQoU26pjGvVOWxTNc7GO\nsf/g62hOUrPEWo7skr39/iaWq67SaTRgvJWMnHuFVkdSen3w7vEmS6vogoc1cVbX\n9z38vY0sF2bERTUovQIDAQAB";
    public final String RSAKEY_SP_NAME = "qihoo360_accounts_httprsapubkey";
    //本地存储对应Key
    private static final String PARAM_KEY = "key";

    /**
     * 设置rsa公钥，未传入时使用保存的或默认的公钥
     *
     * @param context
     * @param rsaKey
     */
    private void initRsaPubKey(Context context, String rsaKey) {

        synchronized (this) {
            SharedPreferences sp = context.getSharedPreferences(RSAKEY_SP_NAME, MODE_MULTI_PROCESS);
            String cachedKey = sp.getString(PARAM_KEY, "");
            // Precedence: a non-empty argument wins and is written to storage; otherwise the
            // stored key; otherwise the default.
            if (!TextUtils.isEmpty(rsaKey)) {
                // 放在Cache
                rsaPubKey = rsaKey;
                // commit() writes synchronously, so the key is on disk before the lock is
                // released.
                sp.edit().putString(PARAM_KEY, rsaPubKey).commit();
            } else {
                // 如果缓存为空则放入默认值
                if (TextUtils.isEmpty(cachedKey)) {
                    rsaPubKey = RSA_PUBLICE_KEY_DEFAULT;
                }else{
                    rsaPubKey = cachedKey;
                }
            }

            try {
                // The parsed key is discarded; the call only checks the key is usable, and any
                // exception restores the default for this instance.
                RSAUtil.getPublicKeyFromX509("RSA", rsaPubKey);
            } catch (Exception e) {
                rsaPubKey = RSA_PUBLICE_KEY_DEFAULT;
            }
        }
    }

    /**
     * 获取当前使用的rsaKey
     */
    public String getRsaPubKey() {
        return rsaPubKey;
    }

    public void initPubKey(Context context){
        // An empty argument skips the storing branch, so only the cached or default key is loaded.
        initRsaPubKey(context,"");
    }

    public void updatePubKey(Context context,String encryptedKey){
        // If decryption yields null or an empty string, initRsaPubKey behaves as for initPubKey
        // and loads the cached or default key.
        String pubKey = RSAUtil.decryptByPublic(encryptedKey,RSA_UPDATE_PUBLICE_KE_DEFAULT);
        initRsaPubKey(context,pubKey);
    }
}

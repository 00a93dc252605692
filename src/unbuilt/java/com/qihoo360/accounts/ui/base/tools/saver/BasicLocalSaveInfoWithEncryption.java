/*
 * Variant of BasicLocalSaveInfo that stores the value AES-encrypted and Base64-encoded, with a key
 * built by SaverKeyTool in the constructor. saveData converts, encrypts and writes; getData reads,
 * decrypts and converts. A failure in either crypto step becomes an early return or a null result,
 * not an exception. Unlike the plain version it has no clearData.
 */
package com.qihoo360.accounts.ui.base.tools.saver;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.AESCrypt;
import com.qihoo360.accounts.base.utils.Base64;
import com.qihoo360.accounts.base.utils.CommonUtils;
import com.qihoo360.accounts.ui.base.tools.SaverKeyTool;

public abstract class BasicLocalSaveInfoWithEncryption<T> {

    private SharedPreferences mSharedPreferences;
    private String mSaveFileName = null;
    private String mEncryptionKey = null;

    public BasicLocalSaveInfoWithEncryption(Context context, String saveFileName) {
        mSaveFileName = saveFileName;
        mSharedPreferences = context.getSharedPreferences(mSaveFileName, Context.MODE_PRIVATE);
        CommonUtils.buildKey(context);
        mEncryptionKey = SaverKeyTool.buildKey(context);
    }

    private String encrypt(String content) {
        try {
            // Base64 without padding or line wrapping; dencrypt decodes with the same flags. Any
            // exception becomes null, which saveData treats as nothing to write.
            return Base64.encodeToString(AESCrypt.encrypt(mEncryptionKey, content), Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private String dencrypt(String content) {
        try {
            // Text written under another key, or corrupted, gives null here, so getData returns
            // null instead of throwing.
            return AESCrypt.decrypt(mEncryptionKey, Base64.decode(content, Base64.NO_PADDING | Base64.NO_WRAP));
        } catch (Exception e) {
            return null;
        }
    }

    protected abstract T convert(String source);

    protected abstract String getSaveKey();

    protected abstract String getSaveContent(T obj);

    /**
     * save data to the file
     */

    public void saveData(T obj) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String srcContent = getSaveContent(obj);
        // Empty or null content is not written, and the earlier value under the key stays in
        // place.
        if (TextUtils.isEmpty(srcContent)) {
            return;
        }
        String encryptContent = encrypt(srcContent);
        if (TextUtils.isEmpty(encryptContent)) {
            return;
        }
        editor.putString(getSaveKey(), encryptContent);
        editor.commit();
    }

    /**
     * get the saved by save method
     */
    public T getData() {
        String realString = mSharedPreferences.getString(getSaveKey(), "");
        if (TextUtils.isEmpty(realString)) {
            return null;
        }
        String rawData = dencrypt(realString);
        // A value that decrypts to an empty string is also reported as null, so convert never sees
        // an empty string.
        if (TextUtils.isEmpty(rawData)) {
            return null;
        }
        T obj = convert(rawData);
        return obj;
    }
}

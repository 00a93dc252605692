package com.qihoo360.accounts.ui.oauth;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The third-party login entries a page offers: the platforms the SDK has entries for. An entry shows
 * only while its platform is registered with SocializeManager (AuthLoginInputView checks).
 */
public class AuthUiApi {
    private static final AuthUiApi INSTANCE = new AuthUiApi();

    public static AuthUiApi getInstance() {
        return INSTANCE;
    }

    public ArrayList<String> getItems(String page) {
        return new ArrayList<String>(Arrays.asList("weixin", "qq", "Sina"));
    }
}

/*
 * Keeps, per plugin name, a full name, a short name and an expected signature, and checks parsed
 * plugins against them. register merges the signature parts after keeping only digits and capital
 * letters, and accepts the entry only when the result is exactly 32 characters. The first
 * successful registration for a name wins. verifyPlugin then requires registration, a parsed
 * plugin, a matching name and an equal signature.
 */
package com.qihoo.wallet.plugin.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * 插件注册
 */
final class PluginRegistry {

    private static final Map registry = new HashMap();

    /**
     * Keeps only 0-9 and A-Z and drops lowercase letters and all other characters; for example
     * "ab-12:CD" becomes "12CD".
     */
    private static String extractHexChars(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        int len = text.length();
        StringBuffer sb = new StringBuffer(32);
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            if (('0' <= ch) && (ch <= '9')) {
                sb.append(ch);
            } else if (('A' <= ch) && (ch <= 'Z')) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    public static String getFullName(String name) {
        PluginEntry entry = (PluginEntry) registry.get(name);
        // Unregistered names fall back to the name itself; getShortName does the same.
        if (entry == null) {
            return name;
        }
        return entry.fullName;
    }

    private static boolean isRegistered(String name) {
        return registry.containsKey(name);
    }

    public static void register(String name, String fullName, String shortName,
                                String... signatures) {
        // A name that is already registered is left unchanged, whatever the new arguments are.
        if (!isRegistered(name)) {
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(fullName)
                    || TextUtils.isEmpty(shortName) || (signatures == null)
                    || (signatures.length <= 0)) {
                return;
            }

            StringBuffer sb = new StringBuffer(32);
            int size = signatures.length;
            for (int i = 0; i < size; i++) {
                String signature = signatures[i];
                sb.append(extractHexChars(signature));
            }

            String mergedSignature = sb.toString();
            // For example four parts of eight kept characters each merge to 32 and pass; a total
            // of 31 or 33 rejects the whole registration silently.
            if (TextUtils.isEmpty(mergedSignature) || (mergedSignature.length() != 32)) {
                return;
            }
            PluginEntry entry = new PluginEntry();
            entry.fullName = fullName;
            entry.shortName = shortName;
            entry.signature = mergedSignature;
            registry.put(name, entry);
        }
    }

    public static String getShortName(String name) {
        PluginEntry entry = (PluginEntry) registry.get(name);
        if (entry == null) {
            return name;
        }
        return entry.shortName;
    }

    public static void verifyPlugin(String name, Plugin plugin) throws PluginVerifyException {
        String shortName = getShortName(name);
        /**
         * 1看插件是否注册
         */
        if (!isRegistered(name)) {
            // Unlike the other checks, this throws the unchecked PluginRuntimeException, so
            // callers catching PluginVerifyException do not catch it.
            String tips = shortName + PluginMessages.separator
                    + PluginErrorMessages.notRegistered;
            throw new PluginRuntimeException(tips);
        }

        if (plugin == null) {
            String tips = shortName + PluginMessages.separator
                    + PluginErrorMessages.parseFailed;
            throw new PluginVerifyException(tips);
        }

        if (!plugin.getName().equals(name)) {
            String tips = shortName + PluginMessages.separator
                    + PluginErrorMessages.nameMismatch + PluginMessages.suffix;
            throw new PluginVerifyException(tips);
        }

        String signature = plugin.getSignature();
        PluginEntry entry = (PluginEntry) registry.get(name);
        String mergedSignature = (entry == null) ? "" : entry.signature;
			// Exact, case-sensitive comparison against the merged, filtered string stored at
			// registration.
			if (!signature.equals(mergedSignature)) {
				String tips = shortName + PluginMessages.separator
						+ PluginErrorMessages.signatureMismatch
						+ PluginMessages.suffix;
            throw new PluginVerifyException(tips);
        }
    }
    private static class PluginEntry {
        String fullName;
        String shortName;
        String signature;
    }
}

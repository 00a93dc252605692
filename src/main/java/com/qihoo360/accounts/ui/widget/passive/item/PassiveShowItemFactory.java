/*
 * Singleton registry mapping platform keys to item classes; each default key equals that class's
 * getPlatformName. Every create call builds a fresh item by reflection, add registers or overrides
 * a key, removeAll empties the map, and reset restores the six defaults.
 */
package com.qihoo360.accounts.ui.widget.passive.item;

import java.util.HashMap;
import java.util.Map;

public class PassiveShowItemFactory {
    
    private Map<String, Class<? extends PassiveShowItem>> mAllItems;
    
    private PassiveShowItemFactory() {
        defaultInit();
    }
    
    private void defaultInit() {
        if (mAllItems == null) {
            mAllItems = new HashMap<String, Class<? extends PassiveShowItem>>();
        }
        mAllItems.put("SMS", PhonePassiveShowItem.class);
        mAllItems.put("qq", QqPassiveShowItem.class);
        mAllItems.put("Sina", SinaWeiboPassiveShowItem.class);
        mAllItems.put("weixin", WeChatPassiveShowItem.class);
        mAllItems.put("PhonePwd", PhonePwdPassiveShowItem.class);
        mAllItems.put("default_360", QihooAccountPassiveShowItem.class);
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, under the JVM's class
     * initialization guarantee.
     */
    private static class PassiveShowItemFactoryHolder {
        public static final PassiveShowItemFactory mFactory = new PassiveShowItemFactory();
    }
    
    public static PassiveShowItemFactory getInstance() {
        return PassiveShowItemFactoryHolder.mFactory;
    }
    
    
    public void add(String platform, Class<? extends PassiveShowItem> itemClass) {
        // An existing key is overwritten, and keys are case-sensitive, as in "SMS" and "qq".
        mAllItems.put(platform, itemClass);
    }
    
    
    public PassiveShowItem create(String platform) {
        try {
            Class<? extends PassiveShowItem> itemClass = mAllItems.get(platform);
            if (itemClass == null) {
                return null;
            }
            // Needs an accessible no-arg constructor; any reflection failure, like an unknown key,
            // yields null rather than an exception.
            return itemClass.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
    
    public void removeAll() {
        mAllItems.clear();
    }
    
    public void reset() {
        removeAll();
        defaultInit();
    }
}

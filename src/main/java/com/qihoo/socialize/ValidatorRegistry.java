/*
 * Keeps one validator per platform name in a static map shared by the whole process. Lookups of
 * unknown names return null.
 */
package com.qihoo.socialize;

import java.util.HashMap;
import java.util.Map;

public class ValidatorRegistry {

    public static Map<String,Validator> validators = new HashMap<String, Validator>();


    public static Validator getValidator(String platform){
        return validators.get(platform);
    }

    public static void registerValidator(String platform, Validator v, boolean overwrite){
        Validator found = validators.get(platform);
        boolean rep = false;
        // A validator is stored when the name has none, or maps to null, or when overwrite is
        // true; otherwise the first registration wins.
        if(found == null){
            rep = true;
        }else if(overwrite){
            rep = true;
        }
        if(rep){
            validators.put(platform,v);
        }
    }
}

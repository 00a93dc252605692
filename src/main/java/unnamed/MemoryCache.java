/*
 * Process-wide static map; getAll returns the live map itself, and no method synchronizes access.
 */
package unnamed;

import java.util.HashMap;

public class MemoryCache {
    static HashMap<String,Object> store = new HashMap<>();
    public static HashMap<String,Object> getAll(){
        return store;
    }

    public static void remove(String key){
        store.remove(key);
    }

    public static void put(String key,Object value){
        store.put(key,value);
    }

}

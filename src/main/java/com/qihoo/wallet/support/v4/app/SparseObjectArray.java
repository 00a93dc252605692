/*
 * Maps int keys to objects using two parallel arrays kept sorted by key and searched by binary
 * search. Removal only marks a slot with the DELETED sentinel and sets mGarbage. gc later squeezes
 * those slots out, and size, valueAt and indexOfKey run it first so their indices count only live
 * entries. put reuses a marked slot at the insertion point, compacts before growing, and otherwise
 * shifts the tail up by one.
 */
package com.qihoo.wallet.support.v4.app;

final class SparseObjectArray
{
    private int[] keys;
    private Object[] values;
    private int size;

    public SparseObjectArray()
    {
        // idealArraySize turns the default 10 into a capacity of 13: 10*4 is 40, which rounds up
        // to 52, and 52/4 is 13.
        this(10);
    }

    private SparseObjectArray(int initialCapacity){
        initialCapacity = idealArraySize(initialCapacity);
        keys = new int[initialCapacity];
        values = new Object[initialCapacity];
        size = 0;
    }

    /**
     * Searches the first count keys for key. Returns the index of key, or the bitwise complement of
     * its insertion point, which is always negative.
     */
    private static int binarySearch(int array[], int count, int key) {
        // Example with keys {2,5,9}, count 3 and key 6: low and high close in to 1 and 2, keys[2]
        // is 9, so it returns ~2, that is -3.
        int low = -1;
        int high;
        for (high =count; high - low > 1; ) {
            int mid = (high + low) / 2;
            if (array[mid] < key)
                low = mid;
            else
                high = mid;
        }

        if (high == count)
            return ~count;
        if (array[high] == key)
            return high;
        else
            return ~high;
    }

    private boolean mGarbage;

    private static final Object DELETED = new Object();

    /**
     * Copies live entries to the front in their existing order, so keys stay sorted; o is the next
     * write slot. Entries left past the new size are not cleared.
     */
    private void gc(){
        int size = this.size;
        int o = 0;
        int keyArray[] = keys;
        Object valueArray[] = values;
        for(int i = 0; i < size; i++){
            Object value = valueArray[i];
            if(value == DELETED){
                continue;
            }
            if(i != o){
                keyArray[o] = keyArray[i];
                valueArray[o] = value;
            }
            o++;
        }

        mGarbage = false;
        this.size = o;
    }

    /**
     * Rounds a count up so that count*4 reaches the next value of the form 2^j - 12, then divides
     * by 4 to get slots.
     */
    private static int idealArraySize(int i) {
        i = i << 2;
        for (int j = 4; j < 32; j++){
            int k = (1 << j) - 12;
            if (i <= k){
                i = k;
                break;
            }
        }

        return i / 4;
    }

    public final int size(){
        if(mGarbage)
            gc();
        return size;

    }

    public final Object get(int key){
        int index = binarySearch(keys, size, key);
        // Marked slots still hold their keys, so a search can land on one and must report it as
        // absent.
        if((index < 0) || (values[index] == DELETED))
            return null;
        else
            return values[index];
    }

    public final void put(int key, Object value){
        int index = binarySearch(keys, size, key);
        if(index >= 0){
            values[index] = value;
            return;
        }

        index = ~index;

        // The slot at the insertion point holds the next larger key, so reusing it keeps the keys
        // sorted without shifting.
        if(index < size && values[index] == DELETED){
            keys[index] = key;
            values[index] = value;
            return;
        }

        // Compacting moves entries and may free room, so the insertion point is searched again.
        if(mGarbage && size >= keys.length){
            gc();
            index = ~binarySearch(keys, size, key);
        }

        if(size >= keys.length){
            int newCapacity = idealArraySize(size + 1);
            int newKeys[] = new int[newCapacity];
            Object newValues[] = new Object[newCapacity];
            System.arraycopy(keys, 0, newKeys, 0, keys.length);
            System.arraycopy(values, 0, newValues, 0, values.length);
            keys = newKeys;
            values = newValues;
        }

        if(size - index != 0){
            System.arraycopy(keys, index, keys, index + 1, size - index);
            System.arraycopy(values, index, values, index + 1, size - index);
        }

        keys[index] = key;
        values[index] = value;
        size++;
    }

    public final void clear(){
        int i = size;
        Object valueArray[] = values;
        for(int j = 0; j < i; j++){
            // Nulls out values so the array drops its references; keys are left as they are.
            valueArray[j] = null;
        }

        size = 0;
        mGarbage = false;
    }

    public final void remove(int key){
        int index = binarySearch(keys, size, key);
        if(index >= 0 && values[index] != DELETED){
            values[index] = DELETED;
            mGarbage = true;
        }
    }

    public final void removeAt(int index){
        if(values[index] != DELETED){
            values[index] = DELETED;
            mGarbage = true;
        }
    }

    public final Object valueAt(int index){
        if(mGarbage)
            gc();
        return values[index];
    }

    public final int indexOfKey(int key){
        if(mGarbage)
            gc();
        return binarySearch(keys, size, key);
    }

}

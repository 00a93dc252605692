package com.qihoo.wallet.support.v4.app;

/**
 * Int-keyed map held in parallel arrays, with keys sorted ascending in the first size slots.
 * Removals leave a DELETED marker until gc compacts.
 */
final class SparseObjectArray
{
    private int[] keys;
    private Object[] values;
    private int size;

    public SparseObjectArray()
    {
        this(10);
    }

    private SparseObjectArray(int initialCapacity){
        initialCapacity = idealArraySize(initialCapacity);
        keys = new int[initialCapacity];
        values = new Object[initialCapacity];
        size = 0;
    }

    /**
     * Searches the first i keys for j. Returns the index of j, or the bitwise complement of its
     * insertion point, which is always negative.
     */
    private static int binarySearch(int ai[], int i, int j) {
        int k = -1;
        int l;
        for (l =i; l - k > 1; ) {
            int i1 = (l + k) / 2;
            if (ai[i1] < j)
                k = i1;
            else
                l = i1;
        }

        if (l == i)
            return ~i;
        if (ai[l] == j)
            return l;
        else
            return ~l;
    }

    private boolean mGarbage;

    private static final Object DELETED = new Object();

    /**
     * Slides live entries to the front and keeps their key order. Index-based calls run this first
     * so positions are dense.
     */
    private void gc(){
        int size = this.size;
        int o = 0;
        int ai[] = keys;
        Object aobj[] = values;
        for(int i = 0; i < size; i++){
            Object obj = aobj[i];
            if(obj == DELETED){
                continue;
            }
            if(i != o){
                ai[o] = ai[i];
                aobj[o] = obj;
            }
            o++;
        }

        mGarbage = false;
        this.size = o;
    }

    /**
     * Rounds a capacity up so that capacity*4 equals a power of two minus 12. For example, 10
     * gives 52/4 = 13 and 14 gives 116/4 = 29.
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

    public final Object get(int i){
        int j = binarySearch(keys, size, i);
        if((j < 0) || (values[j] == DELETED))
            return null;
        else
            return values[j];
    }

    public final void put(int i, Object obj){
        int j = binarySearch(keys, size, i);
        if(j >= 0){
            values[j] = obj;
            return;
        }

        j = ~j;

        // A dead slot at the insertion point lies between the correct neighbours, so reusing it
        // keeps the keys sorted.
        if(j < size && values[j] == DELETED){
            keys[j] = i;
            values[j] = obj;
            return;
        }

        if(mGarbage && size >= keys.length){
            gc();
            // Compaction moved entries, so the insertion point must be searched again.
            j = ~binarySearch(keys, size, i);
        }

        if(size >= keys.length){
            int k = idealArraySize(size + 1);
            int ai[] = new int[k];
            Object aobj[] = new Object[k];
            System.arraycopy(keys, 0, ai, 0, keys.length);
            System.arraycopy(values, 0, aobj, 0, values.length);
            keys = ai;
            values = aobj;
        }

        if(size - j != 0){
            System.arraycopy(keys, j, keys, j + 1, size - j);
            System.arraycopy(values, j, values, j + 1, size - j);
        }

        keys[j] = i;
        values[j] = obj;
        size++;
    }

    public final void clear(){
        int i = size;
        Object aobj[] = values;
        for(int j = 0; j < i; j++){
            aobj[j] = null;
        }

        size = 0;
        mGarbage = false;
    }

    public final void remove(int i){
        int j = binarySearch(keys, size, i);
        if(j >= 0 && values[j] != DELETED){
            values[j] = DELETED;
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

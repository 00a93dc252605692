package com.qihoo.adsdk.report.abtest;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of test ids as the A/B server and the client's store write it: ids joined by commas. An
 * entry "0" stands for itself and is kept through merges as it is.
 */
public class TestList {
    public final List<Entry> entries = new ArrayList<>();

    public TestList(String text) {
        if (!TextUtils.isEmpty(text)) {
            for (String value : text.split(",")) {
                if (!value.isEmpty()) {
                    entries.add(new Entry(value));
                }
            }
        }
    }

    public boolean contains(String value) {
        for (Entry entry : entries) {
            if (entry.value.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** A new, empty list to fill. */
    public Editor edit() {
        return new Editor();
    }

    /** The entries of both lists, each value once, first's before second's. */
    public static TestList merge(TestList first, TestList second) {
        TestList merged = new TestList(null);
        for (TestList list : new TestList[]{first, second}) {
            for (Entry entry : list.entries) {
                if (!merged.contains(entry.value)) {
                    merged.entries.add(entry);
                }
            }
        }
        return merged;
    }

    public static class Entry {
        public final String value;

        public Entry(String value) {
            this.value = value;
        }
    }

    public static class Editor {
        public final List<Entry> entries = new ArrayList<>();

        public void add(String value) {
            entries.add(new Entry(value));
        }

        @Override
        public String toString() {
            List<String> values = new ArrayList<>();
            for (Entry entry : entries) {
                values.add(entry.value);
            }
            return TextUtils.join(",", values);
        }
    }
}

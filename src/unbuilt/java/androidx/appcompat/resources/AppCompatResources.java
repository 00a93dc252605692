/*
 * Resolves a resource id to a ColorStateList or a Drawable. On API 23 and above, colors come
 * straight from the context. Below that, a per-context cache keyed by resource id is checked
 * first; on a miss the XML is inflated and cached together with the configuration current at that
 * time, and otherwise the lookup falls back to b.b. Cache entries are dropped when the
 * configuration no longer matches, and all cache access is serialized on the lock object c.
 */
package androidx.appcompat.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.v;
import androidx.core.content.b;

import java.util.WeakHashMap;

/**
 * 根据resId获取ColorStateList或Drawable, 6.0以下自行解析并缓存ColorStateList
 */
public final class AppCompatResources {

    /**
     * One TypedValue per thread, reused by e so that lookups do not allocate a new one each time.
     */
    private static final ThreadLocal<TypedValue> a = new ThreadLocal<>();
    /**
     * Weak keys let a context's cached colors be dropped once the context itself is no longer
     * referenced; each value maps a resource id to a color plus its configuration.
     */
    private static final WeakHashMap<Context, SparseArray<a_3>> b_3 = new WeakHashMap<>(0);

    /**
     * Lock guarding every read and write of b_3, since neither WeakHashMap nor SparseArray is
     * thread-safe.
     */
    private static final Object c = new Object();

    public static ColorStateList a(Context context, int resId) {
        // 6.0+直接使用系统方法
        if (Build.VERSION.SDK_INT >= 23) return context.getColorStateList(resId);
        // 先从缓存中获取, 可能为null
        ColorStateList csl = d(context, resId);
        // 颜色值不为空,则直接返回
        if (csl != null) return csl;
        // 缓存中没有则自行解析xml
        csl = c(context, resId);
        // 颜色值不为空,则直接返回
        if (csl != null) {
            // 推送resId对应颜色值缓存入map
            a(context, resId, csl);
            return csl;
        }
        // 交给支持库处理
        return b.b(context, resId);
    }

    /**
     * Creates this thread's TypedValue lazily on first use.
     */
    private static TypedValue a() {
        TypedValue tv = a.get();
        if (tv == null) {
            tv = new TypedValue();
            a.set(tv);
        }
        return tv;
    }

    private static void a(Context context, int resId, ColorStateList cl) {
        synchronized (c) {
            SparseArray<a_3> entries = b_3.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                b_3.put(context, entries);
            }
            // SparseArray.append falls back to a normal put when ids are not increasing, so an
            // existing entry for the same id is replaced. The configuration is stored so that d
            // can compare it with the current one.
            entries.append(resId, new a_3(cl, context.getResources().getConfiguration()));
        }
    }

    public static Drawable b(Context context, int resId) {
        return v.a().a(context, resId);
    }

    /**
     * Returns null for colors stored as plain integers, which have no XML to parse, and for any
     * parse failure, leaving a to fall back to b.b. The parser is closed in every case.
     */
    private static ColorStateList c(Context context, int resId) {
        if (e(context, resId)) {
            // The resource is a color resource and thus can't be inflated.
            return null;
        }
        Resources r = context.getResources();
        XmlResourceParser parser = r.getXml(resId);
        try {
            return androidx.core.content.a.a_2.a(r, parser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        } finally {
            parser.close();
        }
    }

    /**
     * A cached entry is returned only when its stored configuration equals the current one. A
     * mismatched entry is removed, so a will re-inflate and re-cache that id.
     */
    private static ColorStateList d(Context context, int resId) {
        synchronized (c) {
            final SparseArray<a_3> entries = b_3.get(context);
            if (entries != null && entries.size() > 0) {
                final a_3 entry = entries.get(resId);
                if (entry != null) {
                    if (entry.b.equals(context.getResources().getConfiguration())) {
                        // 缓存的configuration与传入的resource的configuration相同,最终返回color
                        return entry.a;
                    } else {
                        // 不相等remove掉
                        entries.remove(resId);
                    }
                }
            }
        }
        return null;
    }

    // 资源类型是否在颜色整数值范围内
    private static boolean e(Context context, int resId) {
        Resources r = context.getResources();
        TypedValue value = a();

        // Let's grab the type of the resource value and check it's within the
        // integer color types range
        r.getValue(resId, value, true);
        // With resolveRefs set to true, a literal color such as #FF0000 resolves to a color-int
        // type inside this range, while a selector file resolves to a string path outside it and
        // is inflated.
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    /**
     * A cached color paired with the configuration it was created under.
     */
    private static class a_3 {
        final ColorStateList a;
        final Configuration b;

        a_3(ColorStateList csl, Configuration config) {
            a = csl;
            b = config;
        }
    }

}

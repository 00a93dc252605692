/*
 * Fragment extensions for the home page: a background, the pager and two header sets, one suffixed
 * Float and one Solid. Each set has a layout, an icon, a search text switcher, a search icon and
 * tabs, and the Solid set also has a background view. All use requireView, so they throw
 * IllegalStateException when read while the fragment has no view.
 */
package kotlinx.android.synthetic.main.home_fragment_layout

import android.view.View
import android.widget.ImageView
import android.widget.TextSwitcher
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.qihoo.mall.home.R

// The views of layout home_fragment_layout that HomeFragment uses.

val Fragment.homeBackground: View
    get() = requireView().findViewById(R.id.homeBackground)

val Fragment.homeViewPager: ViewPager
    get() = requireView().findViewById(R.id.homeViewPager)

val Fragment.homeHeaderLayoutFloat: View
    get() = requireView().findViewById(R.id.homeHeaderLayoutFloat)

val Fragment.homeHeaderIconFloat: ImageView
    get() = requireView().findViewById(R.id.homeHeaderIconFloat)

val Fragment.homeHeaderSearchTextSwitcherFloat: TextSwitcher
    get() = requireView().findViewById(R.id.homeHeaderSearchTextSwitcherFloat)

val Fragment.homeHeaderSearchIconFloat: ImageView
    get() = requireView().findViewById(R.id.homeHeaderSearchIconFloat)

val Fragment.homeHeaderTabsFloat: TabLayout
    get() = requireView().findViewById(R.id.homeHeaderTabsFloat)

/**
 * Each Solid view has its own id and is separate from its Float twin. Changing one, for example by
 * selecting a tab, leaves the other as it was.
 */
val Fragment.homeHeaderLayoutSolid: View
    get() = requireView().findViewById(R.id.homeHeaderLayoutSolid)

val Fragment.homeHeaderLayoutSolidBackground: View
    get() = requireView().findViewById(R.id.homeHeaderLayoutSolidBackground)

val Fragment.homeHeaderIconSolid: ImageView
    get() = requireView().findViewById(R.id.homeHeaderIconSolid)

val Fragment.homeHeaderSearchTextSwitcherSolid: TextSwitcher
    get() = requireView().findViewById(R.id.homeHeaderSearchTextSwitcherSolid)

val Fragment.homeHeaderSearchIconSolid: ImageView
    get() = requireView().findViewById(R.id.homeHeaderSearchIconSolid)

val Fragment.homeHeaderTabsSolid: TabLayout
    get() = requireView().findViewById(R.id.homeHeaderTabsSolid)

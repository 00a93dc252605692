/*
 * Builds one page per image. Only the last page shows the start button and the agreement controls,
 * and every other page shows a skip button. Start refuses to proceed until the agreement box is
 * checked. Once it is, start records the guide as shown and the agreement as taken, opens
 * "/entry/bundle", and finishes the host if it is an Activity. Skip, agreement and privacy clicks
 * each pass an 800 ms per-view throttle kept in ClickUtil.
 */
package com.qihoo.mall.entry.guide

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.toast.toastResId
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AppStorage
import com.qihoo.mall.entry.EntryUrls
import com.qihoo.mall.entry.R
import kotlinx.android.synthetic.main.entry_guide_page_layout.view.*

/**
 * 引导界面ViewPager使用的Adapter。
 */
class GuidePagerAdapter(private val context: Context, private val pageImages: IntArray?, private val viewPager: ViewPager) : PagerAdapter() {

    // A null image array gives zero pages, so instantiateItem is then never called.
    override fun getCount(): Int = pageImages?.size ?: 0

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        //实例化一个View。
        val inflated = LayoutInflater.from(context).inflate(R.layout.entry_guide_page_layout, null)

        //设置背景图片。
        inflated.guideImage.setImageResource(pageImages?.get(position) ?: 0)

        //如果当前页是最后一页。
        val isLastPage = position == count - 1

        // Start and the agreement row appear only on the last page, and skip appears only on the
        // others.
        inflated.guideStart.visibility = if (isLastPage) View.VISIBLE else View.GONE
        inflated.guideAgreementLayout.visibility = if (isLastPage) View.VISIBLE else View.GONE
        inflated.guideSkip.visibility = if (isLastPage) View.GONE else View.VISIBLE

        //设置开始按钮的点击事件。
        ClickUtil.setSingleClickListener(inflated.guideStart, View.OnClickListener {
            val checkBox = inflated.guideAgreementCheckBox

            //如果没有同意协议。
            if (!checkBox.isChecked) {
                // Nothing is stored and no navigation happens while the box is unchecked.
                toastResId(R.string.entry_guide_toast_agreement)
                return@OnClickListener
            }

            // The guide is marked shown, and the agreement taken, only once the box is checked,
            // before leaving.
            AppStorage.markGuideShown()
            AgreementState.agreed = true

            // If the context is not an Activity, the finish call below is skipped and the guide
            // stays open behind the new page.
            ARouter.getInstance().build("/entry/bundle").navigation(context)

            (context as? Activity)?.finish()
        })

        //设置“跳过”按钮的点击监听。
        inflated.guideSkip.setOnClickListener(NextPageClickListener(inflated.guideSkip, 800, this))

        //设置协议的点击事件。
        inflated.guideAgreement.setOnClickListener(AgreementClickListener(inflated.guideAgreement, 800, this))

        //设置“隐私政策”的点击事件
        inflated.guidePrivacy.setOnClickListener(PrivacyClickListener(inflated.guidePrivacy, 800, this))

        // The page has to be added to the container here, and the returned view doubles as the
        // page key that isViewFromObject compares.
        container.addView(inflated)

        return inflated
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The key is the view returned by instantiateItem, so it is removed directly.
        container.removeView(obj as View)
    }

    /**
     * “跳过”导航页点击监听。
     */
    class NextPageClickListener(private val view: View, private val clickInterval: Long, private val adapter: GuidePagerAdapter) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()

            //防止连续点击事件。
            if (currentTimeMillis - ClickUtil.getLastClickTime(view) > clickInterval || view is Checkable) {
                ClickUtil.setLastClickTime(view, currentTimeMillis)
            } else {
                return
            }

            //ViewPager转到最后一页。
            adapter.viewPager.currentItem = adapter.count - 1
        }
    }


    /**
     * 协议点击监听。
     */
    class AgreementClickListener(private val view: View, private val clickInterval: Long, private val adapter: GuidePagerAdapter) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()

            //防止连续点击事件。
            if (currentTimeMillis - ClickUtil.getLastClickTime(view) > clickInterval || view is Checkable) {
                ClickUtil.setLastClickTime(view, currentTimeMillis)
            } else {
                return
            }

            // Opens EntryUrls.agreementUrl through the IRedirect service, using the adapter's
            // context.
            ARouter.getInstance().navigation(IRedirect::class.java).navigate(adapter.context, EntryUrls.agreementUrl)
        }
    }

    /**
     * “隐私政策”点击监听。
     */
    class PrivacyClickListener(private val view: View, private val clickInterval: Long, private val adapter: GuidePagerAdapter) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()

            //防止连续点击事件。
            if (currentTimeMillis - ClickUtil.getLastClickTime(view) > clickInterval || view is Checkable) {
                ClickUtil.setLastClickTime(view, currentTimeMillis)
            } else {
                return
            }

            // Opens EntryUrls.reliefUrl through the IRedirect service after the same throttle
            // check.
            ARouter.getInstance().navigation(IRedirect::class.java).navigate(adapter.context, EntryUrls.reliefUrl)
        }
    }
}

/*
 * Feeds a ViewPager with one PreviewItemFragment per Item. Each page gets only the item's uri, in
 * its arguments, and the shared listener, in a field. Items are only ever appended through addAll,
 * and getMediaItem maps a page index back to its Item.
 */
package com.qihoo.mall.mnemosyne.ui.adapter

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.qihoo.mall.mnemosyne.R
import com.qihoo.mall.mnemosyne.callback.Callback2
import com.qihoo.mall.mnemosyne.entity.Item
import com.qihoo.mall.mnemosyne.entity.SelectionSpec

/**
 * The preview's pages, one image each; a tap on an image tells the listener.
 */
class PreviewPagerAdapter(fm: FragmentManager, private val listener: Callback2?) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val items = ArrayList<Item>()

    fun addAll(items: List<Item>) {
        this.items.addAll(items)
    }

    fun getMediaItem(position: Int) = items[position]

    override fun getCount() = items.size

    override fun getItem(position: Int): Fragment = PreviewItemFragment().also {
        it.arguments = Bundle().apply { putParcelable(ARGS_URI, items[position].uri()) }
        // The listener is held in a plain field rather than in the arguments, so only the uri is
        // kept in the page's saved arguments.
        it.listener = listener
    }

    class PreviewItemFragment : Fragment() {
        var listener: Callback2? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val image = ImageView(inflater.context)
            // The uri is required; a page created without ARGS_URI fails here.
            val uri = requireArguments().getParcelable<Uri>(ARGS_URI)!!
            SelectionSpec.getInstance().imageEngine.loadImage(
                inflater.context, R.drawable.mnemosyne_placeholder, R.drawable.mnemosyne_placeholder, image, uri
            )
            // A tap anywhere on the image calls onComplete, with no position or item passed.
            image.setOnClickListener { listener?.onComplete() }
            return image
        }
    }

    companion object {
        private const val ARGS_URI = "args_uri"
    }
}

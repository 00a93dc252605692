/*
 * Shows a full-screen poster for the shared URL. On start it posts the URL to the poster endpoint,
 * fills the poster views from the reply and loads four images with Glide, keeping a spinner up
 * until they have reported back. The finished poster area can be drawn into a bitmap, which is
 * handed to an ImageShareModel for the two WeChat targets or written to the poster cache directory
 * and the system image store. A failed request, an empty reply, or a failed product or QR image
 * ends with a toast and closes the dialog.
 */
package com.app.share.share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.app.share.R
import com.app.share.api.ShareApi
import com.app.share.model.ImageShareModel
import com.app.share.model.UrlShareModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.log.Logger2
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.AppInfo
import com.qihoo.frame.utils.util.dpToPxFloat
import com.qihoo.frame.utils.util.setSingleClickListener
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.common.storage.CacheDirectories
import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicInteger

class SharePosterDialog : ShareDialog {
    // number of poster images that finished loading (successfully or not)
    private val loadedCount = AtomicInteger(0)

    /**
     * The layout comes from getLayoutResId below, and the dialog uses the poster style.
     */
    constructor(context: Context, shareModel: UrlShareModel) : super(context, shareModel, false, R.style.share_poster_dialog)

    /**
     * Glide callbacks call this for the four images. The avatar and level icon count on success or
     * on failure, but the product image and QR code count only on success, because their failures
     * dismiss the dialog. When the fourth report arrives and the counter goes from 3 to 4, the
     * spinner is swapped for the poster and share bar. The >= check means any later report just
     * shows them again.
     */
    private fun onPartLoaded() {
        if (loadedCount.addAndGet(1) >= 4) {
            setLoading(false)
        }
    }

    /**
     * The name carries the current time in milliseconds, so each save gets a new file unless two
     * saves fall in the same millisecond.
     */
    private fun savePoster() {
        savePoster(capturePoster(), String.format("poster_%d.png", System.currentTimeMillis()))
    }

    /**
     * The close icon sits inside the poster area, so it is hidden while drawing and then restored.
     * INVISIBLE keeps the layout unchanged, so the capture matches the on-screen poster without
     * the icon.
     */
    private fun capturePoster(): Bitmap {
        findViewById<ImageView>(R.id.sharePosterClose).visibility = View.INVISIBLE
        val bitmap = captureView(findViewById(R.id.sharePosterArea))
        findViewById<ImageView>(R.id.sharePosterClose).visibility = View.VISIBLE
        return bitmap
    }

    /**
     * Draws the view at its current laid-out size over a transparent fill. The view must already
     * be measured, because Bitmap.createBitmap throws for a zero width or height.
     */
    private fun captureView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888);
        val canvas = Canvas(bitmap)
        canvas.drawColor(0)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Writes a full-quality PNG into the poster cache directory and also inserts the bitmap into
     * MediaStore. It then broadcasts a media scan for the cache file, except when the device model
     * equals the one string checked here. The bitmap is recycled only after both writes, so every
     * click captures a fresh one. Any exception gives the failure toast, and the stream is closed
     * in finally either way.
     */
    private fun savePoster(bitmap: Bitmap, fileName: String) {
        val file = File(CacheDirectories.getPosterDir(), fileName)
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, file.toString(), null)
            if ("SM-G9209" != AppInfo.deviceModel) {
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(file)
                context.sendBroadcast(intent)
            }
            bitmap.recycle()
            toastShort("保存成功")
        } catch (e: Exception) {
            toastShort("保存失败")
        } finally {
            fos?.close()
        }
    }

    /**
     * The spinner is shown and the counter reset before the request, so a repeated call counts its
     * four images from zero. The share URL is sent URL-encoded as UTF-8 in a header named url.
     */
    private fun sharePoster() {
        setLoading(true)
        loadedCount.set(0)
        SimpleRequest
                .Builder(context, SharePosterResult::class.java, null)
                .setUrl(ShareApi.posterUrl())
                .addHeader("url", URLEncoder.encode(getShareModel().url, "utf-8"))
                .setCallback(object : ResponseCallback<SharePosterResult> {
                    override fun onSuccess(response: SimpleResult<SharePosterResult>) {
                        bindResult(response.data)
                    }

                    override fun onError(error: HttpError) {
                        // A network error takes the same path as an empty reply, so it toasts and
                        // dismisses.
                        bindResult(null)
                    }
                })
                .buildPost()
    }

    /**
     * Text fields are set straight from the reply. The level area and price area show only for a
     * non-empty value, the VIP area only for the exact string "1", and the slogan keeps its layout
     * text when shareSign is empty. The four image loads finish later and drive onPartLoaded.
     */
    private fun bindResult(result: SharePosterResult?) {
        if (result == null) {
            showError("服务器返回空对象")
            return
        }
        Glide.with(context).asBitmap()
                .load(result.userIcon)
                .placeholder(R.drawable.default_my_avatar)
                .error(R.drawable.default_my_avatar)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(object : BitmapImageViewTarget(findViewById(R.id.sharePosterUserHead)) {
                    // Only a bitmap that actually loaded passes through here and is cropped to a
                    // circle; the placeholder and error drawables are shown as they are.
                    override fun setResource(resource: Bitmap?) {
                        val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, resource)
                        circularBitmapDrawable.isCircular = true
                        findViewById<ImageView>(R.id.sharePosterUserHead).setImageDrawable(circularBitmapDrawable)
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        super.onResourceReady(resource, transition)
                        onPartLoaded()
                    }

                    // A missing avatar still counts as loaded and leaves the default avatar, so
                    // the poster can still be shown.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        onPartLoaded()
                        Logger2.debug("SharePosterDialog", "用户头像下载失败")
                    }
                })
        Glide.with(context).asBitmap()
                .load(result.levelIcon)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontAnimate()
                .error(R.drawable.mine_level_icon_1)
                .centerCrop()
                .into(object : BitmapImageViewTarget(findViewById(R.id.sharePosterUserLevelIcon)) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        super.onResourceReady(resource, transition)
                        onPartLoaded()
                    }

                    // A missing level icon counts as loaded and shows the default level drawable.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        onPartLoaded()
                        Logger2.debug("SharePosterDialog", "用户等级图片下载失败")
                    }
                })
        findViewById<TextView>(R.id.sharePosterUserLevelName).text = result.userLevel
        findViewById<RelativeLayout>(R.id.sharePosterUserLevelArea).visibility = if (!TextUtils.isEmpty(result.userLevel)) View.VISIBLE else View.GONE
        if ("1" == result.isVip) {
            findViewById<RelativeLayout>(R.id.sharePosterUserVipArea).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.sharePosterUserVipArea).visibility = View.GONE
        }
        findViewById<TextView>(R.id.sharePosterName).text = result.userName
        if (!TextUtils.isEmpty(result.shareSign)) {
            findViewById<TextView>(R.id.sharePosterSlogan).text = result.shareSign
        }
        Glide.with(context).asBitmap()
                .load(result.img)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.default_loading_product_image)
                .centerCrop()
                .into(object : BitmapImageViewTarget(findViewById(R.id.sharePosterImage)) {
                    // Shows the product image with 10 dp rounded corners in place of the plain
                    // bitmap.
                    override fun setResource(resource: Bitmap?) {
                        val corner = RoundedBitmapDrawableFactory.create(context.resources, resource)
                        corner.cornerRadius = dpToPxFloat(10)
                        findViewById<ImageView>(R.id.sharePosterImage).setImageDrawable(corner)
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        super.onResourceReady(resource, transition)
                        onPartLoaded()
                    }

                    // A missing product image aborts the poster. onPartLoaded is not called here,
                    // so this load never adds to the count.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        showError("商品主图")
                    }
                })
        findViewById<TextView>(R.id.sharePosterTitle).text = result.title
        findViewById<TextView>(R.id.sharePosterInfo).text = result.description
        if (TextUtils.isEmpty(result.price)) {
            findViewById<LinearLayout>(R.id.sharePosterPriceArea).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.sharePosterPriceArea).visibility = View.VISIBLE
            findViewById<TextView>(R.id.sharePosterPrice).text = result.price
        }
        findViewById<TextView>(R.id.sharePosterPriceInfo).text = result.priceTip
        Glide.with(context).asBitmap()
                .load(result.qrcodeUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.default_loading_product_image)
                .centerCrop()
                .into(object : BitmapImageViewTarget(findViewById(R.id.sharePosterQRCode)) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        super.onResourceReady(resource, transition)
                        onPartLoaded()
                    }

                    // A missing QR code aborts the poster in the same way as the product image.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        showError("二维码")
                    }
                })
    }

    private fun showError(msg: String) {
        toastShort("海报生成失败，请稍后再试")
        dismiss()
    }

    /**
     * INVISIBLE rather than GONE keeps the poster area and share bar laid out while hidden, so
     * they keep their size during loading.
     */
    private fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            findViewById<View>(R.id.sharePosterArea).visibility = View.INVISIBLE
            findViewById<View>(R.id.multiShareBar).visibility = View.INVISIBLE
            findViewById<ProgressBar>(R.id.sharePosterLoading).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.sharePosterArea).visibility = View.VISIBLE
            findViewById<View>(R.id.multiShareBar).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.sharePosterLoading).visibility = View.GONE
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.share_dialog_poster
    }

    /**
     * The request starts only after super.initViews, so the views bindResult fills are already in
     * place. The poster and link entries are hidden and the save entry is shown instead.
     * Dismissing stops the spinner's animation.
     */
    override fun initViews() {
        super.initViews()
        setOnDismissListener { findViewById<ProgressBar>(R.id.sharePosterLoading).clearAnimation() }
        findViewById<ImageView>(R.id.sharePosterClose).setSingleClickListener(this)
        findViewById<LinearLayout>(R.id.shareToPoster).visibility = View.GONE
        findViewById<LinearLayout>(R.id.shareToLink).visibility = View.GONE
        findViewById<LinearLayout>(R.id.shareToSave).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.shareToSave).setSingleClickListener(this)
        sharePoster()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.sharePosterClose -> {
                dismiss()
            }
            // Each WeChat branch captures the current poster, shares it with its own code (1 or
            // 2), reports 0 or 1 to the listener and closes.
            R.id.shareToWechatFriends -> {
                val model = ImageShareModel(capturePoster())
                model.share(1)
                notifyListener(0)
                dismiss()
            }
            R.id.shareToWechatTimeline -> {
                val model = ImageShareModel(capturePoster())
                model.share(2)
                notifyListener(1)
                dismiss()
            }
            // Saving reports 4 and leaves the dialog open, so the poster can still be shared
            // afterwards.
            R.id.shareToSave -> {
                savePoster()
                notifyListener(4)
            }
            else -> {
                super.onClick(v)
            }
        }
    }

    /**
     * Makes the window fill the screen with no enter or exit animation and sets FLAG_FULLSCREEN to
     * hide the status bar.
     */
    override fun onStart() {
        super.onStart()
        window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setWindowAnimations(0)
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    companion object {
        fun show(context: Context, shareModel: UrlShareModel) {
            SharePosterDialog(context, shareModel).show()
        }
    }

}

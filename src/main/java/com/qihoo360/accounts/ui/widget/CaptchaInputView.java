/*
 * A captcha entry field with an image and a clear button, built on InputLayout, whose constructor
 * runs initView to find these views. Tapping the image runs the re-captcha callback, if one is
 * set. showCaptcha makes the field visible, draws a border onto the new bitmap, shows it and
 * clears any earlier answer.
 */
package com.qihoo360.accounts.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

public class CaptchaInputView extends InputLayout implements View.OnClickListener {

    private ImageView mImageView;
    private View mDelView;
    private UserActionCallback mReCaptchAction;

    public CaptchaInputView(ViewFragment fragment, View rootView) {
        super(fragment, rootView);
    }

    /**
     * Copies the source into a new ARGB_8888 bitmap of the same size, skipping a 1px outer ring.
     * It then strokes a 2px rectangle in captcha_bound_color over the full bounds. For a 100x40
     * source, the region (1,1,99,39) is copied and the border covers the edges. The source is
     * recycled, so callers must use only the returned bitmap.
     */
    private Bitmap setBitmapBorder(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Rect rec = new Rect(0, 0, width, height);
        Canvas canvas = new Canvas(dst);
        Rect rect = new Rect(1, 1, width - 1, height - 1);
        canvas.drawBitmap(src, rect, rect, null);
        Paint paint = new Paint();
        paint.setColor(mRootView.getResources().getColor(R.color.captcha_bound_color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawRect(rec, paint);
        src.recycle();
        return dst;
    }

    @Override
    protected int getInputEditTextResId() {
        return R.id.qihoo_accounts_captcha;
    }

    @Override
    protected int getInputLayoutResId() {
        return R.id.qihoo_accounts_layout_captcha;
    }

    @Override
    protected void initView() {
        // The superclass must run first so mInputEditText exists before the clear button is wired
        // to it.
        super.initView();
        mDelView = mRootView.findViewById(R.id.qihoo_accounts_captcha_del);
        EditTextUtil.setEditTextDelEvent(mViewFragment.getAppViewActivity(), mInputEditText, mDelView);
        mImageView = (ImageView) mRootView.findViewById(R.id.qihoo_accounts_captcha_img);
        // Taps on the image do nothing until setReCaptchAction supplies a callback.
        mImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mReCaptchAction != null) {
            mReCaptchAction.call();
        }
    }

    public void setReCaptchAction(UserActionCallback reCaptchAction) {
        this.mReCaptchAction = reCaptchAction;
    }

    public void showCaptcha(Bitmap captchaBitmap) {
        mInputLayout.setVisibility(View.VISIBLE);
        captchaBitmap = setBitmapBorder(captchaBitmap);
        mImageView.setImageBitmap(captchaBitmap);
        // Clears the text so a new image is never shown with the answer typed for the previous
        // one.
        mInputEditText.setText("");
    }

}

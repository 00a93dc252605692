/*
 * Base class for single text-field widgets. Subclasses supply the ids of the EditText and its
 * container, and may override initView to find extra views and wire handlers. Touches on the
 * container focus the field and open the soft keyboard. Visibility and value calls act on the
 * container and the EditText found by initView.
 */
package com.qihoo360.accounts.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

public abstract class InputLayout {
    protected View mRootView;
    protected ViewFragment mViewFragment;
    protected EditText mInputEditText;
    protected View mInputLayout;

    public InputLayout(ViewFragment fragment, View rootView) {
        mViewFragment = fragment;
        mRootView = rootView;
        // initView runs inside this constructor, before a subclass's field initializers. A
        // subclass field assigned in initView must therefore not also have an initializer, or the
        // initializer overwrites it.
        initView();
    }

    /**
     * 设置输入框焦点
     */
    public static void setViewFocus(final View editText) {
        // A null view is ignored.
        if (editText != null) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            editText.requestFocusFromTouch();
        }
    }

    public EditText getInputEditText() {
        return mInputEditText;
    }

    protected abstract int getInputEditTextResId();

    protected abstract int getInputLayoutResId();

    public String getInputValue() {
        // Leading and trailing whitespace is trimmed. Subclasses may override this to keep it.
        return mInputEditText.getText().toString().trim();
    }

    protected void initView() {
        mInputEditText = (EditText) mRootView.findViewById(getInputEditTextResId());
        mInputLayout = mRootView.findViewById(getInputLayoutResId());
        // Focus and the keyboard are requested only when a gesture ends (UP or CANCEL). Every
        // event is consumed by returning true, so the container's own touch handling never runs.
        mInputLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    EditTextUtil.setViewFocus(mInputEditText);
                    KeyboardUtil.displaySoftInput(mViewFragment.getAppViewActivity(), mInputEditText);
                }
                return true;
            }
        });
    }

    protected void inputSelectionEnd() {
        // 保证光标在最后一位
        mInputEditText.setSelection(mInputEditText.getText().toString().length());
    }

    /**
     * Reports the container's visibility, not the EditText's.
     */
    public boolean isVisible() {
        return mInputLayout.getVisibility() == View.VISIBLE;
    }

    public void setInputValue(String content) {
        mInputEditText.setText(content);
    }

    public void setVisibility(int visibility) {
        mInputLayout.setVisibility(visibility);
    }

    /**
     * Focuses first, then shows the keyboard, then moves the cursor to the end of any existing
     * text.
     */
    public void showKeyBoard() {
        setViewFocus(mInputEditText);
        KeyboardUtil.displaySoftInput(mViewFragment.getAppViewActivity(), mInputEditText);
        inputSelectionEnd();
    }
}

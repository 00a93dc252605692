/*
 * Draws a vertical strip of section letters in equal slices of the view's height. On touch it maps
 * the finger's y to a slice, shows that letter in the header view and moves the list to the first
 * group row with that name. setListView, setHeader and setSections supply the state the touch code
 * reads, and the list and header may be left unset.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.model.Country;

import java.util.List;

/**
 * The letters beside the country list: touching one scrolls the list to that letter's heading and
 * shows the letter in the header view while the finger stays down.
 */
public class Sidebar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mSections;
    private ListView mListView;
    private TextView mHeader;

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setHeader(TextView header) {
        mHeader = header;
    }

    public void setSections(List<String> sections) {
        mSections = sections;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSections == null || mSections.isEmpty()) {
            return;
        }
        // Each section gets an equal slice: 26 sections in 520 px give 20 px each. Section 3 is
        // centred near 70 px and moved down by half the text size so its baseline sits roughly in
        // the middle.
        float height = (float) getHeight() / mSections.size();
        for (int i = 0; i < mSections.size(); i++) {
            canvas.drawText(mSections.get(i), getWidth() / 2f, height * i + height / 2 + mPaint.getTextSize() / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSections == null || mSections.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mHeader != null) {
                mHeader.setVisibility(View.GONE);
            }
            return true;
        }
        // Example: y = 105 with 26 sections and a height of 520 gives 105 * 26 / 520 = 5.25, so
        // index 5. Dragging above or below the view is clamped to the first or last section.
        int index = Math.max(0, Math.min(mSections.size() - 1, (int) (event.getY() * mSections.size() / getHeight())));
        String section = mSections.get(index);
        if (mHeader != null) {
            mHeader.setText(section);
            mHeader.setVisibility(View.VISIBLE);
        }
        ListAdapter adapter = mListView == null ? null : mListView.getAdapter();
        // Takes the first group Country whose name equals the letter. With no match, or with no
        // list or adapter, the list stays where it is.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Country && ((Country) item).isGroup() && section.equals(((Country) item).getCountryName())) {
                mListView.setSelection(i);
                break;
            }
        }
        return true;
    }
}

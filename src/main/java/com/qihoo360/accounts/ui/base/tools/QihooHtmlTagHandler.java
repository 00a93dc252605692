/*
 * Turns each quc element met while Html.fromHtml parses markup into a clickable, colored run of
 * text. handleTag records the text length when the tag opens, and on close endQucTag takes the
 * text written since then as the title and puts a ProtocolSpan and a ForegroundColorSpan over it.
 * Each closed tag takes the next number from a counter kept across calls, so the listener set
 * through setSpanClickListener can tell which link was tapped. setColor affects
 * ForegroundColorSpans only for tags parsed afterwards, while ProtocolSpan reads the color field
 * each time it draws.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import org.xml.sax.XMLReader;

public class QihooHtmlTagHandler implements Html.TagHandler {
    private static final String TAG_QUA_PROTOCOL = "quc";
    /**
     * mTagIndex counts closed quc tags and is never reset, so a second parse with the same handler
     * continues numbering where the first stopped.
     */
    private int mTagIndex = 0, mStartIndex, mEndIndex;
    private int color = Color.parseColor("#29C386");
    private SpanClickListener mSpanClickListener;

    @Override
    public void handleTag(boolean opening, String tag, Editable currentText, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase(TAG_QUA_PROTOCOL)) {
            if (opening) {
                mStartIndex = currentText.length();
            } else {
                endQucTag(tag, currentText, xmlReader);
            }
        }
    }

    private void endQucTag(String tag, Editable currentText, XMLReader xmlReader) {
        mEndIndex = currentText.length();
        // Example: with "Agree to " already in the text when the tag opens (start 9) and "Terms"
        // appended before it closes (end 14), the title is "Terms" and both spans cover 9 to 14.
        String title = currentText.subSequence(mStartIndex, mEndIndex).toString();
        /**
         * 多个协议之间一定要分开setSpan
         */
        currentText.setSpan(new ProtocolSpan(mTagIndex, title), mStartIndex, mEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentText.setSpan(new ForegroundColorSpan(color), mStartIndex, mEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTagIndex++;
    }

    public void setColor(int color) {
        this.color = color;
    }

    private class ProtocolSpan extends ClickableSpan {
        private int index;
        private String title;

        public ProtocolSpan(int index, String title) {
            this.index = index;
            this.title = title;

        }

        @Override
        public void onClick(View widget) {
            if (mSpanClickListener != null) {
                mSpanClickListener.onClick(widget, index, title);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the link in the current color field and turns off the underline that
            // ClickableSpan would otherwise draw.
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }

    public void setSpanClickListener(SpanClickListener listener) {
        this.mSpanClickListener = listener;
    }

    public interface SpanClickListener {
        void onClick(View widget, int index, String title);
    }
}

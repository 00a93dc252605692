/*
 * Helpers that wire EditText behaviour for the input layouts: cursor placement, focus with the
 * keyboard, a clear button that tracks the text, and listeners that run an Action on the
 * keyboard's enter or when the typed text reaches a set length. Text watchers are added, not
 * replaced, so calling a helper twice on one field fires its action twice. Editor-action and focus
 * listeners replace any earlier one.
 */
package com.qihoo360.accounts.ui.tools;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.widget.InputLayout;

public class EditTextUtil {
    /**
     * The callback that setKeyEnter and setAfterTextChangedAction run on the UI thread.
     */
    public interface Action {
        void execute();
    }

    /** Puts the cursor after the field's text. */
    public static void selectionEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    public static void setViewFocus(View editText) {
        InputLayout.setViewFocus(editText);
    }

    /** The delete view shows while the field holds text, and a tap on it empties the field. */
    public static void setEditTextDelEvent(Context context, final EditText editText, final View delView) {
        if (delView == null) {
            return;
        }
        // The first visibility comes from the current text, because the watcher below reacts only
        // to later changes.
        delView.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires the watcher below, which hides this delete view.
                editText.setText("");
                // Refocuses the emptied field so the user can type into it again.
                setViewFocus(editText);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                delView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** Hears the field's focus coming and going. */
    public static void setOnFocusChangeListener(EditText editText, View.OnFocusChangeListener listener) {
        editText.setOnFocusChangeListener(listener);
    }

    /** Enter (or the keyboard's done key) in any of the fields runs the action. */
    public static void setKeyEnter(Context context, final Action action, InputLayout... inputs) {
        TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the done and go keys and a hardware enter. event is null for
                // soft-keyboard actions, hence the null check. Only ACTION_DOWN counts, so one
                // press runs the action once rather than for both down and up.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    action.execute();
                    // Returning true consumes the event; false lets the field handle other actions
                    // itself.
                    return true;
                }
                return false;
            }
        };
        // One listener instance is shared by all the given fields.
        for (InputLayout input : inputs) {
            input.getInputEditText().setOnEditorActionListener(listener);
        }
    }

    /** Runs the action when the text of one of the fields reaches length characters. */
    public static void setAfterTextChangedAction(final int length, final Action action, InputLayout... inputs) {
        for (InputLayout input : inputs) {
            input.getInputEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Fires only on an exact match. For example, with length 6 it runs on the
                    // sixth character, not when a paste jumps from 4 to 8, and again each time the
                    // text returns to 6.
                    if (s.length() == length) {
                        action.execute();
                    }
                }
            });
        }
    }

    /** Focuses the field and opens the keyboard on it. */
    public static void setKeyBoardVisiable(Context context, EditText editText) {
        // Focus comes before the keyboard request so the field is focused when the keyboard opens.
        setViewFocus(editText);
        KeyboardUtil.displaySoftInput(context, editText);
    }
}

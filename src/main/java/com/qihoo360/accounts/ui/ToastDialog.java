package com.qihoo360.accounts.ui;

/** A message in a dialog, for when the app may not show toasts. */
public class ToastDialog extends ErrorDialog {
}

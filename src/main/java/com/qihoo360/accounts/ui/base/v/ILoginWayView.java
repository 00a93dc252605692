package com.qihoo360.accounts.ui.base.v;

/** A page showing the other ways to log in. */
public interface ILoginWayView {
    void setClickListener(ILoginWayClickListener listener);

    interface ILoginWayClickListener {
        /** pageKey: the page of the chosen way. */
        void onClick(String pageKey);
    }
}

package com.qihoo360.accounts.ui.base.tools;

/** Marks a page's first run; the direct third-party login page keeps one. */
public class FirstRun {
}

package com.qihoo360.accounts.ui.base;

import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The presenters a page (ViewFragment) gets: each is made when the page opens and given the page as its view. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ViewPresenter {
    Class<? extends AbsBasePresenter>[] value();
}

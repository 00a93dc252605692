/*
 * Mutable data holder for one day entry, with a text date, icon and link strings, several boolean
 * flags and a nullable sign-in timestamp. It is exposed through plain getters and setters.
 */
package com.qihoo.mall.checkin.entity;

/**
 * Shares its simple name with java.util.Date, so a file that uses both must fully qualify one of
 * them.
 */
public class Date {
    private boolean checked;
    private String date;
    private boolean ex;
    private String icon;
    private boolean sas;
    /**
     * This is a boxed Long, unlike the primitive booleans, so it stays null until set; unboxing a
     * null value into a long throws NullPointerException.
     */
    private Long signin_time;
    private boolean today;
    private String url;

    public final boolean getChecked() {
        return this.checked;
    }

    public final String getDate() {
        return this.date;
    }

    public final boolean getEx() {
        return this.ex;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final boolean getSas() {
        return this.sas;
    }

    public final Long getSignin_time() {
        return this.signin_time;
    }

    public final boolean getToday() {
        return this.today;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setEx(boolean ex) {
        this.ex = ex;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    public final void setSas(boolean sas) {
        this.sas = sas;
    }

    public final void setSignin_time(Long signinTime) {
        this.signin_time = signinTime;
    }

    public final void setToday(boolean today) {
        this.today = today;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}

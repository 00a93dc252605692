package com.qihoo.mall.home.layout;

/**
 * The header look a channel asks for when it is shown: background type ("color" or "img"), colour,
 * image and the tab title colour.
 */
public final class HeaderColorEvent {
    private final String backgroundType;
    private final String backgroundColor;
    private final String backgroundImage;
    private final String titleColor;

    public HeaderColorEvent(String backgroundType, String backgroundColor, String backgroundImage, String titleColor) {
        this.backgroundType = backgroundType;
        this.backgroundColor = backgroundColor;
        this.backgroundImage = backgroundImage;
        this.titleColor = titleColor;
    }

    public final String getBackgroundType() {
        return this.backgroundType;
    }

    public final String getBackgroundColor() {
        return this.backgroundColor;
    }

    public final String getBackgroundImage() {
        return this.backgroundImage;
    }

    public final String getTitleColor() {
        return this.titleColor;
    }
}

/*
 * Holds one splash configuration that Gson fills from the JSON keys named in the annotations; a
 * field stays null when its key is missing. Equality and hashing cover all six fields, so two
 * configs are equal only when every pair of fields is equal, with null matching null. SplashCache
 * stores and reloads it, and SplashActivity reads image, flashToUrl and useIotConfig to choose
 * what to show.
 */
package com.qihoo.mall.entry.splash

import com.google.gson.annotations.SerializedName
import com.qihoo.mall.entry.bundle.BottomTabCenterIcon
import com.qihoo.mall.entry.bundle.BottomTabIcon

class Splash {
    @SerializedName("img") val image: String? = null
    @SerializedName("flash_to_url") val flashToUrl: String? = null
    @SerializedName("footer_icon") val footerIcons: List<BottomTabIcon>? = null
    @SerializedName("footer_icon_interval") val footerIconInterval: Int? = null
    @SerializedName("mall_icon") val mallIcon: BottomTabCenterIcon? = null
    /**
     * SplashActivity takes the ad SDK path only when this is exactly "1"; null or any other value
     * shows the image splash.
     */
    @SerializedName("use_iot_config") val useIotConfig: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Splash) return false

        if (image != other.image) return false
        if (flashToUrl != other.flashToUrl) return false
        if (footerIcons != other.footerIcons) return false
        if (footerIconInterval != other.footerIconInterval) return false
        if (mallIcon != other.mallIcon) return false
        if (useIotConfig != other.useIotConfig) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0, so a config with all six fields null hashes to 0.
        var result = image?.hashCode() ?: 0
        result = 31 * result + (flashToUrl?.hashCode() ?: 0)
        result = 31 * result + (footerIcons?.hashCode() ?: 0)
        result = 31 * result + (footerIconInterval?.hashCode() ?: 0)
        result = 31 * result + (mallIcon?.hashCode() ?: 0)
        result = 31 * result + (useIotConfig?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Splash(" +
                "image=$image, " +
                "url=$flashToUrl, " +
                "bottomTabIcons=$footerIcons, " +
                "delay=$footerIconInterval, " +
                "bottomTabCenterIcon=$mallIcon," +
                " other=$useIotConfig" +
                ")"
    }
}

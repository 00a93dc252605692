/*
 * Nullable string fields for a share poster: user details, VIP flag, image, title, description,
 * price text and a QR code url.
 */
package com.app.share.share

data class SharePosterResult(
    val userIcon: String?,
    val userLevel: String?,
    val levelIcon: String?,
    val isVip: String?,
    val userName: String?,
    val shareSign: String?,
    val img: String?,
    val title: String?,
    val description: String?,
    val price: String?,
    val priceTip: String?,
    val qrcodeUrl: String?
    )

/*
 * Gson-filled category entry whose setters are private, so code outside the class cannot assign
 * its fields. equals and hashCode both cover all four fields, so two instances with the same
 * values match as map or set keys.
 */
package com.qihoo.mall.home.channel.fixed

import com.google.gson.annotations.SerializedName

class Category {
    @SerializedName("cateid")
    var id: String? = null
        private set
    @SerializedName("pic")
    var image: String? = null
        private set
    var name: String? = null
        private set

    var url: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Category) return false

        return id == other.id
                && image == other.image
                && name == other.name
                && url == other.url
    }

    override fun hashCode(): Int {
        // Null fields count as 0: with only url set, the result is just url.hashCode(), since 31 *
        // 0 + 0 stays 0 through the first three steps.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Category(id=$id, image=$image, name=$name, url=$url)"
    }
}

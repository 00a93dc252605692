/*
 * One category entry holding an id, a display name and a URL.
 */
package com.qihoo.mall.category

data class Category(val id: String, val name: String, val url: String)

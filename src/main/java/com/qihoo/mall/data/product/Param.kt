/*
 * Plain name/value pair; Detail reads a list of these from specification.
 */
package com.qihoo.mall.data.product

data class Param(val name: String, val value: String)

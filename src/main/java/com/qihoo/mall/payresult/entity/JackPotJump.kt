/*
 * Holds a single nullable, mutable url, with data-class equality and copy.
 */
package com.qihoo.mall.payresult.entity

data class JackPotJump(var url: String?)

/*
 * Holds one savings detail line: a description and a money text.
 */
package com.qihoo.mall.saves

data class VipSave(val desc: String?, val money: String?)

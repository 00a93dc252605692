/*
 * Holds one question and its answer as a plain value pair.
 */
package com.qihoo.mall.data.product

data class QA(val question: String, val answer: String)

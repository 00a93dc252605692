/*
 * Holds two mutable strings, expressCompany and expressNo, passed together.
 */
package com.qihoo.mall.common.event

class ExpressInfo(var expressCompany: String, var expressNo: String) {
}

/*
 * Pairs a mutable, nullable tag string with a nullable PopData payload.
 */
package com.qihoo.mall.marketing

data class PopDataBundle(var tag:String?, var data: PopData?){

}

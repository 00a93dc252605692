/*
 * Holds the order-confirmation data that Gson builds from JSON (each SerializedName maps a JSON
 * key to a property) and lets it pass between Android components as a Parcelable. writeToParcel
 * writes the properties in declaration order, and the Parcel constructor, reached through CREATOR,
 * reads them back in exactly that order. The two sequences must always change together, or every
 * later field is read from the wrong bytes. postageTip, buyMoreUrl and defaultAddressIndex are
 * written as "" when null, so after a round trip they are empty strings, not null.
 */
package com.qihoo.mall.data.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.qihoo.mall.data.address.AddressItem
import com.qihoo.mall.data.bill.InvoiceInfo
import com.qihoo.mall.data.coupon.Coupon
import com.qihoo.mall.data.coupon.SubmitOrderCouponInfo
import com.qihoo.mall.data.gift.GiftC
import com.qihoo.mall.data.notice.Notice
import com.qihoo.mall.data.points.PointsInfo
import com.qihoo.mall.data.product.SimpleProductH

data class OrderInfo(
	@SerializedName("totalCount")      val count: Int,
	@SerializedName("items")           val products: List<SimpleProductH>,
	@SerializedName("fullGiftInfo")    val promotionGifts: List<GiftC>?,         //赠品的List
	@SerializedName("fullMarkupInfo")  val promotionExchanges: List<GiftC>?,     //换购的List
	@SerializedName("originTotal")     val totalPrice: String,                    //合计价格
	@SerializedName("reduce")          val promotionReduce: String,               //满减活动减的钱。
	val couponReduce: String?,                                                    //优惠券减
	@SerializedName("vipDiscount")     val vipReduce: String?,                    //vip优惠减多少
	@SerializedName("postage")         val shippingPrice: String,                 //运费
	@SerializedName("total")           val price: String,                         //最终价格
	@SerializedName("post_enabled")    val parcelable :Int,                        // 是否可以邮递
	@SerializedName("pickup_enabled")  val collectable :Int,                       //是否可以自提
	val coupon: SubmitOrderCouponInfo,
	val points: PointsInfo?,
	@SerializedName("address")         val addressList: List<AddressItem>?,       //地址列表
	@SerializedName("default_address_index")         val defaultAddressIndex: String?,  //默认地址
	@SerializedName("billType")         val invoiceType: String,                     //发票类型
	@SerializedName("bill_history")         val invoiceHistory: List<InvoiceInfo>?,
	val notice: Notice?,
	val postageTip: String?,
	val buyMoreUrl: String?
) : Parcelable {
	
	// Returning 0 declares that the parcel carries no file descriptors.
	override fun describeContents(): Int {
		return 0
	}
	
	override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
		writeInt(count)
		writeTypedList(products)
		// For a null list, writeTypedList writes a -1 length, and createTypedArrayList returns
		// null for it, so a missing gift or exchange list stays null.
		writeTypedList(promotionGifts)
		writeTypedList(promotionExchanges)
		writeString(totalPrice)
		writeString(promotionReduce)
		writeString(couponReduce)
		writeString(vipReduce)
		writeString(shippingPrice)
		writeString(price)
		// The delivery flags travel as raw Ints, so any value, not only 0 and 1, round-trips
		// unchanged.
		writeInt(parcelable)
		writeInt(collectable)
		writeParcelable(coupon, flags)
		writeParcelable(points, flags)
		writeTypedList(addressList)
		// Null becomes "" here, so the reader gets "" and never null for this field.
		writeString(defaultAddressIndex ?: "")
		writeString(invoiceType)
		writeTypedList(invoiceHistory)
		writeParcelable(notice, flags)
		writeString(postageTip ?: "")
		writeString(buyMoreUrl ?: "")
	}
	
	// Android looks up this static CREATOR to rebuild the object and to allocate arrays of it.
	companion object CREATOR : Parcelable.Creator<OrderInfo> {
		override fun createFromParcel(parcel: Parcel): OrderInfo {
			return OrderInfo(parcel)
		}
		
		override fun newArray(size: Int): Array<OrderInfo?> {
			return arrayOfNulls(size)
		}
	}
	
	// The !! on products and coupon holds only because those properties are non-null, so the
	// writer never writes null for them. The ?: "" fallbacks fill the non-null String parameters
	// if readString returns null.
	constructor(parcel: Parcel) : this(
		parcel.readInt(),
		parcel.createTypedArrayList(SimpleProductH.CREATOR)!!,
		parcel.createTypedArrayList(GiftC.CREATOR),
		parcel.createTypedArrayList(GiftC.CREATOR),
		parcel.readString() ?: "",
		parcel.readString() ?: "",
		parcel.readString(),
		parcel.readString(),
		parcel.readString() ?: "",
		parcel.readString() ?: "",
		parcel.readInt(),
		parcel.readInt(),
		parcel.readParcelable<SubmitOrderCouponInfo>(Coupon::class.java.classLoader)!!,
		parcel.readParcelable<PointsInfo>(PointsInfo::class.java.classLoader),
		parcel.createTypedArrayList(AddressItem.CREATOR),
		parcel.readString(),
		parcel.readString() ?: "",
		parcel.createTypedArrayList(InvoiceInfo.CREATOR),
		parcel.readParcelable<Notice>(Notice::class.java.classLoader),
		parcel.readString(),
		parcel.readString()
	)
	
}

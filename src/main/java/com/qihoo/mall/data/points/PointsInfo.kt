/*
 * Carries points and cash-out figures as seven Ints that Gson can fill from JSON and Android can
 * pass through a Parcel. writeToParcel and the Parcel constructor must keep the same field order,
 * because the Parcel stores only unnamed ints.
 */
package com.qihoo.mall.data.points

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 *
 * @property threshold Int 折现门槛
 * @property points Int 当前积分折现比例
 * @property money Int
 * @property userPoints Int 用户已兑换积分
 * @property returnedPoints Int
 * @property waitingPoints Int 用户待兑换积分
 * @property canUsePoints Int 是否有可用积分商品可以点击
 */
data class PointsInfo(
    var threshold: Int,
    var points: Int,
    var money: Int,
    var userPoints: Int,
    var returnedPoints: Int,
    var waitingPoints: Int,
    @SerializedName("hasPointsGoods") var canUsePoints: Int = 0
) : Parcelable {
  /**
   * Android looks up this CREATOR to rebuild instances from a Parcel.
   */
  companion object CREATOR : Parcelable.Creator<PointsInfo> {
    override fun createFromParcel(parcel: Parcel): PointsInfo {
      return PointsInfo(parcel)
    }

    override fun newArray(size: Int): Array<PointsInfo?> {
      return arrayOfNulls(size)
    }
  }

  /**
   * Reads the ints back in writeToParcel order; swapping two reads would silently swap those
   * fields.
   */
  constructor(parcel: Parcel) : this(
      parcel.readInt(),
      parcel.readInt(),
      parcel.readInt(),
      parcel.readInt(),
      parcel.readInt(),
      parcel.readInt(),
      parcel.readInt()
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(threshold)
    parcel.writeInt(points)
    parcel.writeInt(money)
    parcel.writeInt(userPoints)
    parcel.writeInt(returnedPoints)
    parcel.writeInt(waitingPoints)
    parcel.writeInt(canUsePoints)
  }

  override fun describeContents(): Int {
    return 0
  }
}

/*
 * Holds one order item's review. Gson fills the constructor fields, but the image lists sit
 * outside the constructor and must be created by initialization() before use.
 * getDiscussionDataImages() builds the grid from selectedImagePaths, and toCacheJson() sends only
 * the ids, score and text.
 */
package com.qihoo.mall.discussions.data

import com.google.gson.annotations.SerializedName
import com.qihoo.mall.mnemosyne.entity.SelectedItem
import org.json.JSONArray
import org.json.JSONObject

data class DiscussionData(
    val orderId: String,
    val skuId: String,
    @SerializedName("skuImg") val image: String,
    @SerializedName("skuName") val title: String,
    @SerializedName("skuInfo") val type: String,
    @SerializedName("score")   var rank: Int?,
    var content: String?
){


    /**
     * Reading either list before initialization() throws UninitializedPropertyAccessException.
     */
    lateinit var  selectedImages: ArrayList<SelectedItem>
    lateinit var  selectedImagePaths: ArrayList<String>
    private lateinit var images : ArrayList<DiscussionDataImage>

    // Leading "add" placeholder while fewer than 9 images are selected, then one entry per local image.
    fun getDiscussionDataImages(): List<DiscussionDataImage> {
        // The same list object is cleared and refilled, so a list returned earlier changes too.
        images.clear()
        var total = selectedImagePaths.size
        // With 3 paths, a placeholder holding count 3 is followed by 3 LOCAL entries; at 9 paths
        // no placeholder is added.
        if(total<9) images.add(DiscussionDataImage(DiscussionDataImage.NONE,"",total))
        selectedImagePaths.forEach {
            images.add(DiscussionDataImage(DiscussionDataImage.LOCAL,it))
        }
        return images
    }
    fun initialization() {
        images = ArrayList(9)
        selectedImages = ArrayList()
        selectedImagePaths = ArrayList()
    }

    fun toCacheJson(): JSONObject {
        val json = JSONObject()
        json.put("skuId", skuId)
        json.put("orderId", orderId)
        // A null rank is sent as 5.
        json.put("score", rank ?: 5)
        json.put("content", content)
        return json
    }

    /**
     * Wraps the single cache object in a one-element array.
     */
    fun toJson(): JSONArray{
        val array = JSONArray()
        array.put(this.toCacheJson())
        return array
    }
}

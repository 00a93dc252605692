/*
 * Activity extensions for the growth value layout, each running findViewById on every read. The
 * declared type decides the cast, so a view of a different class under an id fails with a
 * ClassCastException when read.
 */
package kotlinx.android.synthetic.main.growth_value_activity

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.qihoo.mall.uikit.widget.ScrollContainerListView
import com.qihoo.mall.growth.R

// The views of layout growth_value_activity that GrowthValueActivity uses.

val Activity.valueBar: ProgressBar
    get() = findViewById(R.id.valueBar)

val Activity.valueHead: ImageView
    get() = findViewById(R.id.valueHead)

val Activity.valueName: TextView
    get() = findViewById(R.id.valueName)

val Activity.valueInfoButton: TextView
    get() = findViewById(R.id.valueInfoButton)

val Activity.valueLevelArea: View
    get() = findViewById(R.id.valueLevelArea)

val Activity.valueLevelIcon: ImageView
    get() = findViewById(R.id.valueLevelIcon)

val Activity.valueLevelName: TextView
    get() = findViewById(R.id.valueLevelName)

val Activity.valueVipArea: View
    get() = findViewById(R.id.valueVipArea)

val Activity.valueNext: TextView
    get() = findViewById(R.id.valueNext)

val Activity.valueNumber: TextView
    get() = findViewById(R.id.valueNumber)

/**
 * valueLevel1 to valueLevel4 and the matching valueLevelName and valueLevelNumber properties are
 * twelve separate ids in three sets of four. Code that walks them by number has to name each
 * property, since nothing here maps an index to an id.
 */
val Activity.valueLevel1: ImageView
    get() = findViewById(R.id.valueLevel1)

val Activity.valueLevel2: ImageView
    get() = findViewById(R.id.valueLevel2)

val Activity.valueLevel3: ImageView
    get() = findViewById(R.id.valueLevel3)

val Activity.valueLevel4: ImageView
    get() = findViewById(R.id.valueLevel4)

val Activity.valueLevelName1: TextView
    get() = findViewById(R.id.valueLevelName1)

val Activity.valueLevelName2: TextView
    get() = findViewById(R.id.valueLevelName2)

val Activity.valueLevelName3: TextView
    get() = findViewById(R.id.valueLevelName3)

val Activity.valueLevelName4: TextView
    get() = findViewById(R.id.valueLevelName4)

val Activity.valueLevelNumber1: TextView
    get() = findViewById(R.id.valueLevelNumber1)

val Activity.valueLevelNumber2: TextView
    get() = findViewById(R.id.valueLevelNumber2)

val Activity.valueLevelNumber3: TextView
    get() = findViewById(R.id.valueLevelNumber3)

val Activity.valueLevelNumber4: TextView
    get() = findViewById(R.id.valueLevelNumber4)

/**
 * The declared type is ScrollContainerListView, so the view under this id has to be of that class.
 */
val Activity.valueQuest: ScrollContainerListView
    get() = findViewById(R.id.valueQuest)

/*
 * Exercises a CommonActivity subclass under Robolectric in three areas. The first is the loading,
 * content and network-error views it wraps around a page layout. The second is its permission
 * path, which reports to a PermissionCallback either at once or after onRequestPermissionsResult.
 * The third is ActionChain, which holds an action until an account is saved and a VisibilityEvent
 * is posted. JUnit creates a new test instance per test, so each test starts from its own freshly
 * set-up activity.
 */
package com.qihoo.mall.common

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import com.qihoo.mall.common.event.VisibilityEvent
import com.qihoo.mall.common.j.ActionChain
import com.qihoo.mall.common.permission.PermissionCallback
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo360.accounts.QihooAccount
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonScreenTest {
    /**
     * The page supplies only a layout id, so the loading and error views the tests check come from
     * CommonActivity itself.
     */
    class PageActivity : CommonActivity() {
        override fun getLayoutResId() = R.layout.common_loading_bar
    }

    /**
     * setup() runs the activity through create, start and resume before any test body touches it.
     */
    private val activity = Robolectric.buildActivity(PageActivity::class.java).setup().get()

    private fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun thePageShowsLoadingThenItsContentAndRetriesFromTheNetworkError() {
        // The page's own layout sits in the content area, below the loading view.
        assertTrue(activity.findViewById<View>(R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) } is android.widget.ProgressBar)
        assertTrue(visible(R.id.networkLoading))

        // Finishing the load hides both the loading view and the error view, leaving only the page
        // content.
        activity.finishLoadingData()
        assertTrue(!visible(R.id.networkLoading) && !visible(R.id.networkError))

        activity.showNetworkError()
        assertTrue(visible(R.id.networkError) && !visible(R.id.networkLoading))
        // A click on the error view starts loading again, so the loading view returns and the
        // error view hides.
        activity.findViewById<View>(R.id.networkError).performClick()
        assertTrue(visible(R.id.networkLoading) && !visible(R.id.networkError))
    }

    @Test
    fun permissionsAlreadyGrantedOrDeniedReachTheirOwnCallback() {
        val calls = ArrayList<String>()
        val callback = object : PermissionCallback {
            override fun onPermissionDenied(code: Int, permanentlyDenied: Boolean, perms: Array<String>) {
                calls.add("result $code ${perms.toList()}")
            }
            override fun onPermissionGranted(code: Int, perms: Array<String>) {
                calls.add("granted $code")
            }
        }
        val camera = arrayOf(Manifest.permission.CAMERA)
        // Because the permission is already granted, requestPermission calls onPermissionGranted
        // straight away, with no system request.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.requestPermission(7, camera, callback)
        assertEquals(listOf("granted 7"), calls)

        shadowOf(activity.application).denyPermissions(Manifest.permission.CAMERA)
        activity.requestPermission(8, camera, callback)
        // A denied permission leads to a real request, which the shadow records with its request
        // code; the test then feeds the result back by hand.
        assertEquals(8, shadowOf(activity).lastRequestedPermission.requestCode)
        activity.onRequestPermissionsResult(8, camera, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("result 8 [${Manifest.permission.CAMERA}]", calls[1])
    }

    @Test
    fun anActionBehindTheLoginRunsOnlyOnceTheUserHasLoggedIn() {
        var runs = 0
        ActionChain.execute(activity, { runs++ })
        // Idling runs every task posted to the main looper, and the action still has not run
        // because no account is saved yet.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, runs)

        AccountStorage.saveAccount(QihooAccount("u", "1001", "q", "t", false, null))
        // With the account saved and a visible VisibilityEvent posted, the held action runs
        // exactly once after the looper idles.
        EventBus.getDefault().post(VisibilityEvent(true))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, runs)

        // Once logged in, a new action runs after one idle, without waiting for another event.
        ActionChain.execute(activity, { runs++ })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, runs)
    }
}

/*
 * Tracks live activities by registering lifecycle callbacks on the Application. An activity is
 * appended when it is created and removed when it is destroyed, so the list stays in creation
 * order. getActivities returns the shared, unsynchronized list itself.
 */
package com.qihoo.frame.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.LinkedList

object ActivityStack {

    private var activities = LinkedList<Activity>()

    fun getActivities(): LinkedList<Activity> {
        return activities
    }

    /**
     * Each call adds another listener, so registering twice would record every activity twice.
     */
    fun register(context: Application) {
        context.registerActivityLifecycleCallbacks(ActivityLifecycleListener())
    }

    private class ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity?, bundle: Bundle?) {
            if (activity != null) {
                getActivities().add(activity)
            }
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {

        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityDestroyed(activity: Activity?) {
            getActivities().remove(activity)
        }

    }

}

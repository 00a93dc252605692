/*
 * Runs an ordered list of conditions inside an Activity and reports whether all of them were met.
 * start adds a headless JumpFragment to the Activity. The fragment's onAttach resets the index to
 * 0 and runs the first condition, and its onActivityResult feeds results to the current one. A met
 * condition advances to the next, and passing the end fires the success callback; a failed check
 * fires the fail callback. Both outcomes remove and detach the fragment, so later results are not
 * forwarded.
 */
package com.qihoo.mall.common.jump

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import java.util.ArrayList

class ConditionalJump private constructor(private val activity: Activity) {

    private val jumpFragment: JumpFragment = JumpFragment()
    private val conditions: ArrayList<Condition>
    private var currentIndex: Int = 0

    private var successCallback: SuccessCallback? = null
    private var failCallback: FailCallback? = null

    init {
        this.conditions = ArrayList()
    }

    abstract class Condition {
        /**
         * Set by addCondition. The activity getter, next and checkAndProceed dereference it with
         * !!, so a condition must be added before it runs.
         */
        private var jump: ConditionalJump? = null

        protected val activity: Activity
            get() = jump!!.activity

        fun attachTo(jump: ConditionalJump) {
            this.jump = jump
        }

        protected open fun onStart() {}

        /**
         * There are three outcomes. If already met, it advances. If shouldRetry returns true, it
         * rechecks at once. Otherwise it does nothing and waits for handleResult or for a subclass
         * to call checkAndProceed.
         */
        fun execute() {
            onStart()
            if (this.isSatisfied) {
                this.next()
            } else if (shouldRetry()) {
                this.checkAndProceed()
            }
        }

        /**
         * The request code, result code and data are not examined; only isSatisfied decides.
         */
        fun handleResult(requestCode: Int, resultCode: Int, data: Intent) {
            this.checkAndProceed()
        }

        protected abstract val isSatisfied: Boolean

        protected abstract fun shouldRetry(): Boolean

        protected open fun onStop() {
            // cleanup resources in subclass
        }

        protected fun onBeforeJump() {
        }

        protected fun onAfterJump() {
        }

        /**
         * onStop runs before advanceToNext, so this condition is cleaned up before the next one's
         * execute starts.
         */
        private fun next() {
            this.onBeforeJump()
            this.onStop()
            this.jump!!.advanceToNext()
        }

        /**
         * A failed check ends the whole chain: no later condition runs and the fail callback is
         * invoked.
         */
        protected fun checkAndProceed() {
            if (this.isSatisfied) {
                this.next()
            } else {
                this.onAfterJump()
                this.onStop()
                this.jump!!.notifyFailure()
            }
        }
    }

    fun addCondition(condition: Condition): ConditionalJump {
        this.conditions.add(condition)
        condition.attachTo(this)
        return this
    }

    fun setFailCallback(callback: FailCallback?): ConditionalJump {
        this.failCallback = callback
        return this
    }

    fun setSuccessCallback(onSuccess: SuccessCallback): ConditionalJump {
        this.successCallback = onSuccess
        return this
    }

    /**
     * Conditions don't run here; they start when the fragment attaches. Add conditions and
     * callbacks before this call.
     */
    fun start() {
        this.startFragment()
    }

    private fun currentCondition(): Condition? {
        // runCurrent treats null past the end as success. With no conditions, the chain succeeds
        // as soon as the fragment attaches.
        return if (this.currentIndex in 0 until this.conditions.size) conditions[this.currentIndex] else null
    }

    private fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent) {
        val condition = this.currentCondition()
        condition?.handleResult(requestCode, resultCode, data)

    }

    private fun startFragment() {
        this.jumpFragment.attach(this)
        try {
            // Container id 0 adds the fragment without a view. It exists only to receive activity
            // results and the attach callback.
            this.activity.fragmentManager.beginTransaction()
                    .add(0, this.jumpFragment, null).commitAllowingStateLoss()
        } catch (t: Throwable) {
            t.printStackTrace()
            // If the fragment cannot be added, nothing would ever start the conditions, so failure
            // is reported at once.
            this.notifyFailure()
        }

    }

    private fun removeFragment() {
        try {
            this.activity.fragmentManager.beginTransaction().remove(this.jumpFragment)
                    .commitAllowingStateLoss()
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        // Detaching after removal stops onActivityResult from dispatching to a finished chain.
        this.jumpFragment.detach()
    }

    private fun advanceToNext() {
        this.currentIndex++
        this.runCurrent()
    }

    private fun resetAndStart() {
        this.currentIndex = 0
        this.runCurrent()
    }

    private fun runCurrent() {
        val condition = this.currentCondition()
        // Example: with two conditions, passing the second moves the index to 2, which is out of
        // range and yields success.
        if (condition == null) {
            this.notifySuccess()
        } else {
            condition.execute()
        }
    }

    private fun notifySuccess() {
        if (this.successCallback != null) {
            this.successCallback!!.onSuccess()
        }
        this.removeFragment()
    }

    private fun notifyFailure() {
        if (this.failCallback != null) {
            this.failCallback!!.onFailure()
        }
        this.removeFragment()
    }

    interface SuccessCallback {
        fun onSuccess()
    }

    interface FailCallback {
        fun onFailure()
    }

    class JumpFragment : Fragment() {
        private var owner: ConditionalJump? = null

        fun detach() {
            this.owner = null
        }

        fun attach(jump: ConditionalJump) {
            this.owner = jump
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (this.owner != null) {
                // handleResult takes a non-null Intent, so a missing result is replaced by an
                // empty one.
                this.owner!!.dispatchResult(requestCode, resultCode, data ?: Intent())
            }
        }

        override fun onAttach(activity: Activity) {
            super.onAttach(activity)
            if (this.owner != null) {
                // This is where the chain actually begins, from the first condition.
                this.owner!!.resetAndStart()
            }
        }
    }

    companion object JumpFactory {
        fun forActivity(activity: Activity): ConditionalJump {
            return ConditionalJump(activity)
        }

        /**
         * Accepts an Activity or either Fragment type, using the fragment's host Activity. Any
         * other Context gives null.
         */
        fun forContext(context: Context): ConditionalJump? {
            val activity: Activity
            if (context is Activity) {
                activity = context
            } else if (context is Fragment) {
                activity = context.getActivity()
            } else if (context is androidx.fragment.app.Fragment) {
                activity = context.requireActivity()
            } else {
                return null
            }
            return JumpFactory.forActivity(activity)
        }
    }
}

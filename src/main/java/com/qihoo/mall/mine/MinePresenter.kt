/*
 * Loads the data for the mine screen and passes results or error messages back to the MineFragment
 * view. Each load method fetches one kind of data through a single UserInfoLoader that is created
 * lazily. uploadAvatar goes through the ILogin service found via ARouter instead, and it updates
 * the avatar on success. Every callback casts contentView to MineFragment, so the presenter must
 * be bound to that fragment. The load methods do not depend on each other, and only loadUserInfo
 * ends the refresh indicator.
 */
package com.qihoo.mall.mine

import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.view.BaseView
import com.qihoo.mall.common.iService.ILogin
import com.qihoo.mall.common.listener.ResultListener2
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.user.UserInfo
import com.qihoo.mall.mine.entity.OrderNumber
import com.qihoo.mall.mine.entity.UserActions
import com.qihoo360.accounts.QihooAccount
import java.io.File

class MinePresenter(private val fragment: MineFragment) : BasePresenter<MineFragment, UserInfoLoader>(fragment) {
    private var model: UserInfoLoader? = null
    /**
     * Delegates to getMineModel so the base class and this presenter share the same cached loader.
     */
    override fun getModel(): UserInfoLoader? {
        return getMineModel()
    }

    fun uploadAvatar(file: File) {
        // Requires the fragment to be attached, because its context is force-unwrapped before the
        // upload starts.
        ARouter.getInstance().navigation(ILogin::class.java).uploadAvatar((contentView as MineFragment).context!!, file, object : ResultListener2<QihooAccount> {
            override fun onSuccess(account: QihooAccount) {
                (contentView as MineFragment).updateAvatar(account.getAvatorUrl())
            }

            override fun onFailure(code: Int, message: String?) {
                // Passes the failure to the shared default reporting first, then tells the user
                // with a toast.
                ResultListener2.ListenerDefaults.reportFailure(this, code, message)
                (contentView as MineFragment).showToastResource(R.string.mine_user_avatar_toast_modify_fail)
            }
        })
    }

    // Creates the model lazily on first use
    fun getMineModel(): UserInfoLoader? {
        if (model == null) {
            // Built once from the fragment's context at the first call; every later call reuses
            // this instance.
            model = UserInfoLoader(fragment.context)
        }
        return model
    }

    fun loadUserInfo() {
        val model = getMineModel()
        // The safe call only satisfies the nullable return type, since getMineModel assigns the
        // loader before returning it.
        model?.loadUserInfo(object : ResponseCallback<UserInfo?> {
            override fun onSuccess(response: SimpleResult<UserInfo?>) {
                (contentView as MineFragment).finishRefreshing()
                (contentView as MineFragment).updateUserInfo(response.data)
            }

            // The refresh indicator is ended on both success and error, so a failed load does not
            // leave it spinning.
            override fun onError(error: HttpError) {
                (contentView as MineFragment).finishRefreshing()
                // The server message is shown only when errorCode is positive and the message is
                // not blank. For example, code 500 with text shows that text, while code 0 or an
                // empty message shows the fixed fallback.
                val message = if (error.errorCode > 0 && !error.message.isNullOrBlank()) error.message else "加载个人信息失败"
                (contentView as MineFragment).showMessage(message!!)
            }
        })
    }

    fun loadOrderNumbers() {
        val model = getMineModel()
        model?.loadOrderNumber(object : ResponseCallback<OrderNumber?> {
            override fun onSuccess(response: SimpleResult<OrderNumber?>) {
                (contentView as MineFragment).updateOrderCounts(response.data)
            }

            override fun onError(error: HttpError) {
                // Uses the same rule as the user info error but with its own fallback text, and
                // does not touch the refresh indicator.
                val message = if (error.errorCode > 0 && !error.message.isNullOrBlank()) error.message else "网络连接异常"
                (contentView as MineFragment).showMessage(message!!)
            }
        })
    }

    fun loadUserActions() {
        val model = getMineModel()
        model?.loadUserActions(object : ResponseCallback<UserActions?> {
            override fun onSuccess(response: SimpleResult<UserActions?>) {
                (contentView as MineFragment).updateFunctions(response.data)
            }

            override fun onError(error: HttpError) {
                // Uses the same positive-code, non-blank-message rule, with a separate fallback
                // text.
                val message = if (error.errorCode > 0 && !error.message.isNullOrBlank()) error.message else "数据获取失败"
                (contentView as MineFragment).showMessage(message!!)
            }
        })
    }
}

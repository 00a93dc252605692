/*
 * Lists the outcomes of a jump and maps each outcome to text for logs or for a toast shown to the
 * user. Both functions ignore the receiver and switch only on their argument.
 */
package com.qihoo.mall.web.jump

import com.qihoo.frame.utils.toast.toastShort

enum class JUMPER {

    ERR_SUCCESS,
    ERR_COMMON,
    ERR_NOT_SUPPORT,
    ERR_DATA_PARSE;


    /**
     * The when is exhaustive with no else branch, so adding a constant forces a new branch here
     * and in toastErrorToUser.
     */
    fun getErrMsgByCode(jumpErr: JUMPER): String {
        return when (jumpErr) {
            ERR_SUCCESS -> {
                "成功"
            }
            ERR_NOT_SUPPORT -> {
                "该版本暂不支持"
            }
            ERR_DATA_PARSE -> {
                "数据解析异常"
            }
            ERR_COMMON -> {
                "异常"
            }
        }
    }

    /**
     * ERR_SUCCESS returns before any toast. ERR_COMMON and ERR_DATA_PARSE share one generic retry
     * message.
     */
    fun toastErrorToUser(jumpErr: JUMPER) {
        val errMsg = when (jumpErr) {
            ERR_SUCCESS -> return
            ERR_NOT_SUPPORT -> {
                "该版本暂不支持"
            }
            ERR_COMMON,
            ERR_DATA_PARSE -> {
                "请稍后再试"
            }
        }

        errMsg.toastShort()
    }
}

/*
 * Chooses between installing and downloading: a verified local APK leads to the manager's dialog
 * with code 3, while a missing or mismatched one binds the manager's service, unless the update is
 * Wi-Fi only and Wi-Fi is off.
 */
package com.qihoo.mall.update.strategy

import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.mall.update.UpdateAppManager
import com.qihoo.mall.update.util.UpdateFileHelper

class InstallOrDownloadStrategy : UpdateStrategy() {

    override fun execute(updateAppManager: UpdateAppManager) {
        // The !! throws if the manager returns no update info.
        val bean = updateAppManager.prepareUpdateInfo()!!
        if (UpdateFileHelper.isApkValid(bean)) {
            requestInstall(updateAppManager)
        } else {
            // Returning here does nothing at all, so no dialog or download happens.
            if (bean.onlyWifi && !UpdateFileHelper.isWifiConnected(AppContext2.context)) {
                return
            }
            updateAppManager.bindService()
        }
    }

    private fun requestInstall(updateAppManager: UpdateAppManager) {
        updateAppManager.showDialog(3)
    }
}

/*
 * Implements the execute step by asking the update manager to show its dialog with code 0, without
 * checking for any local package first.
 */
package com.qihoo.mall.update.strategy

import com.qihoo.mall.update.UpdateAppManager

class DownloadStrategy : UpdateStrategy() {
    override fun execute(updateAppManager: UpdateAppManager) {
        requestDownload(updateAppManager)
    }

    private fun requestDownload(updateAppManager: UpdateAppManager) {
        updateAppManager.showDialog(0)
    }
}

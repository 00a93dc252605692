package com.qihoo.mall.mnemosyne.entity

/**
 * Where a captured photo goes: the public Pictures folder or the app's own, shared through the
 * FileProvider of [authority], in the sub-folder [directory] when given.
 */
data class CaptureStrategy(val isPublic: Boolean, val authority: String, val directory: String?)

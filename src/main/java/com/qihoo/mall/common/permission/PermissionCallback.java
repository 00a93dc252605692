package com.qihoo.mall.common.permission;

/**
 * 权限回调接口。
 */
public interface PermissionCallback {
    /**
     * 获取权限后的操作
     * @param requestCode 请求码
     * @param hasPermission 有无权限
     * @param perms 请求的权限组
     */
    void onPermissionResult(int requestCode, boolean hasPermission, String[] perms);

    /**
     * 拒绝权限后的操作
     * @param requestCode 请求码
     */
    void onPermissionDenied(int requestCode, String[] perms);
}

package com.qihoo.mall.common.permission;

/**
 * 权限回调接口。
 */
public interface PermissionCallback {
    /**
     * 拒绝权限后的操作
     * @param requestCode 请求码
     * @param permanentlyDenied 是否有权限被设为不再询问
     * @param perms 请求的权限组
     */
    void onPermissionDenied(int requestCode, boolean permanentlyDenied, String[] perms);

    /**
     * 获取权限后的操作
     * @param requestCode 请求码
     */
    void onPermissionGranted(int requestCode, String[] perms);
}

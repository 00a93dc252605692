package com.qihoo.adsdk.report;

/**
 * 请求响应，抽象接口，用于传达从网络获取的信息
 */
public interface HttpResponse2 {
    /**
     * 返回请求response的状态码
     *
     * @return http结果的状态码
     */
    int getStatusCode();

    /**
     * 请求返回结果
     */
    byte[] getBody();

    /**
     * 获取数据
     *
     * @return 数据流
     */
    byte[] getBytes();
}

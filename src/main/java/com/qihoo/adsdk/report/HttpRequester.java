package com.qihoo.adsdk.report;

import java.util.Map;

/**
 * 发送请求的底层实现接口
 */
public interface HttpRequester {
    /**
     * 发送一个get请求
     *
     * @param url    请求的Url
     * @param params 请求参数
     * @return HttpResponse，封装了一些http信息
     * @throws Exception 当网络错误的时候，抛出异常
     */
    HttpResponse2 request(String url, Map<String, String> params) throws Exception;

    /**
     * 通过http post 请求，发送httpbody，传送数据
     *
     * @param url     请求的Url
     * @param headers 请求的http headers
     * @param body    请求的http body
     * @return HttpResponse，封装了一些http信息
     * @throws Exception 当网络错误的时候，抛出异常
     */
    HttpResponse2 requestWithBody(String url, Map<String, String> headers, byte[] body) throws Exception;
}

package com.qihoo.frame.network.ssl

/**
 * 描述:  HTTPS (HTTP over SSL) 要保密必须验证主机名和 TLS/SSL Server Identity Check
 * 1.url string:域名要和服务器证书cn字段(Common Name)相同
 */
internal class StrictHostnameVerifier : AbstractHostnameVerifier() {

    /**
     * Always forwards to the four-argument verify with the final flag set to true.
     */
    override fun verify(host: String, cns: Array<String>, subjectAlts: Array<String?>) {
        this.verify(host, cns, subjectAlts, true)
    }

    override fun toString(): String {
        return "STRICT"
    }
}

package com.qihoo.mall.common.network;

import com.qihoo.frame.utils.log.Logger2;

/**
 * Follows CertificateChainReporter's pinning. The app names no server to send the pinned chain
 * to, so an upload is recorded in the log only.
 */
public final class CertificateUploader {
    public static final CertificateUploader instance = new CertificateUploader();

    private CertificateUploader() {
    }

    public void upload(boolean force) {
        Logger2.INSTANCE.debug("CertificateUploader", "certificates pinned, force = " + force);
    }
}

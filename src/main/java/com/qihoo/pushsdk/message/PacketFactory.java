/*
 * Builds each outgoing PushPacket the client sends: empty, login (directly or from a session),
 * token, bind and acknowledgement, each with version 5 and its own message type code. Every field
 * is set as a param, which PushPacket.toBytes encodes as key:value lines after the header. Device,
 * brand, network and manufacturer-push details come from AndroidUtils and Build, using the context
 * held by AppContext.
 */
package com.qihoo.pushsdk.message;

import android.os.Build;

import com.qihoo.pushsdk.request.PushRequestInfo;
import com.qihoo.pushsdk.config.PushConfigStore;
import com.qihoo.pushsdk.config.SessionInfo;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.AppContext;

public class PacketFactory {
    public static PushPacket createEmptyPacket() {
        // Type 0 makes toBytes emit only the four-byte version and type header, with no params.
        return new PushPacket((short) 5, 0);
    }

    public static PushPacket createSessionPacket(PushRequestInfo requestInfo, SessionInfo sessionInfo) {

        // The timestamp divided by 1000 becomes the login token, e.g. 12345678 gives "12345"; a
        // non-null sessionInfo's timestamp takes precedence over the stored one.
        String time = String.valueOf(PushConfigStore.getInstance().getTimestamp() / 1000);

        if (sessionInfo != null) {
            time = String.valueOf(sessionInfo.getTimestamp() / 1000);
        }

        // requestInfo must be non-null; time is already a String, so String.valueOf returns it
        // unchanged.
        return createLoginPacket(requestInfo.getAppId(), requestInfo.getAppKey(), String.valueOf(time));
    }

    public static PushPacket createTokenPacket(String token) {
        PushPacket packet = new PushPacket((short) 5, 17);
        packet.putParam("sa", token);
        return packet;
    }

    public static PushPacket createLoginPacket(String appId, String appKey, String token) {
        PushPacket packet = new PushPacket((short) 5, 2);
        // Joins the two IDs with "@", e.g. appId "100" and appKey "abc" give "100@abc".
        packet.putParam("u", appId + "@" + appKey);
        // Current time in milliseconds, taken when the packet is built.
        packet.putParam("t", String.valueOf(System.currentTimeMillis()));
        packet.putParam("tk", token);
        packet.putParam("dev", AndroidUtils.getDeviceInfo());
        packet.putParam("sv", "" + AndroidUtils.getManufactureSdkVersionCode(AppContext.getContext()));
        packet.putParam("b", Build.BRAND);
        packet.putParam("net", AndroidUtils.getDetailNetworkTypeCode(AppContext.getContext()) + "");
        packet.putParam("issup", AndroidUtils.isSupportManufacturerPushService(AppContext.getContext()) + "");
        return packet;
    }

    public static PushPacket createBindPacket(String deviceId) {
        PushPacket packet = new PushPacket((short) 5, 16);
        packet.putParam("mt", deviceId);
        packet.putParam("b", Build.BRAND);
        packet.putParam("sv", "" + AndroidUtils.getManufactureSdkVersionCode(AppContext.getContext()));
        return packet;
    }

    public static PushPacket createAckPacket(String messageId) {
        PushPacket packet = new PushPacket((short) 5, 4);
        packet.putParam("ack", messageId);
        return packet;
    }
}

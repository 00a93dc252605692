package com.qihoo.pushsdk.observer;

import java.nio.channels.SocketChannel;

/** What a push connection reports: its state and each packet by type. */
public interface PacketListener<T> {
    void onConnected(SocketChannel channel);

    void onDisconnected();

    void onRecvAliasAck(T pkt);

    void onRecvBindAck(T pkt);

    void onRecvManufacturerTokenAck(T pkt);

    void onRecvMessage(T pkt);

    void onRecvPong(T pkt);

    void onRecvUnbindAck(T pkt);

    void onSendBind(T pkt, boolean isReSend);

    void onSendMsgAck(T pkt, boolean isReSend);

    void onSendPing(T pkt, boolean isReSend);

    void onSendUnBind(T pkt, boolean isReSend);
}

package com.qihoo.pushsdk.transport;

import com.qihoo.pushsdk.message.PushPacket;
import com.qihoo.pushsdk.observer.PacketListener;

import java.nio.channels.SocketChannel;

/** Hands a connection's state and packets to the push client, each packet by its type. */
public class ConnectionListener {
    private final PacketListener<PushPacket> listener;

    public ConnectionListener(PacketListener<PushPacket> listener) {
        this.listener = listener;
    }

    public void onConnected(SocketChannel channel) {
        listener.onConnected(channel);
    }

    public void onDisconnected() {
        listener.onDisconnected();
    }

    /** The server answers a ping (0), the bind (2), a vendor token (16) and an alias (17) with the same type. */
    public void onPacket(PushPacket packet) {
        switch (packet.getMessageType()) {
            case 0:
                listener.onRecvPong(packet);
                break;
            case 2:
                listener.onRecvBindAck(packet);
                break;
            case PacketCodec.TYPE_MESSAGE:
                listener.onRecvMessage(packet);
                break;
            case 6:
                listener.onRecvUnbindAck(packet);
                break;
            case 16:
                listener.onRecvManufacturerTokenAck(packet);
                break;
            case 17:
                listener.onRecvAliasAck(packet);
                break;
            default:
                break;
        }
    }
}

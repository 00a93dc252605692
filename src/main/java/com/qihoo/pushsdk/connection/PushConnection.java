/*
 * Opens a socket channel to the push server and runs a blocking read loop on a daemon thread. The
 * loop decodes packets with the codec and passes each one to the listener. send may be called from
 * other threads: it hands the packet to the inherited sending() and then writes under the
 * connection's lock. close() sets the closed flag, clears pending events and closes the channel.
 * This ends the reader with an IOException that is then not reported as a disconnect.
 */
package com.qihoo.pushsdk.connection;

import com.qihoo.pushsdk.message.PushPacket;
import com.qihoo.pushsdk.timeout.TimeoutEventManager;
import com.qihoo.pushsdk.transport.ConnectionListener;
import com.qihoo.pushsdk.transport.PacketCodec;
import com.qihoo.pushsdk.utils.LogUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * One TCP connection to the push server. It connects and reads on a thread of its own, tells its
 * listener about the connection and each packet, and keeps the replies awaited on it.
 */
public class PushConnection extends TimeoutEventManager {
    private static final String TAG = PushConnection.class.getSimpleName();
    private final ConnectionListener listener;
    private final PacketCodec codec;
    private volatile boolean closed;
    private SocketChannel channel;

    public PushConnection(ConnectionListener listener, PacketCodec codec) {
        this.listener = listener;
        this.codec = codec;
    }

    public void connect(final InetSocketAddress address) throws IOException {
        channel = SocketChannel.open();
        // The reader uses this local copy, so a later connect that replaces channel does not
        // change the socket this thread reads.
        final SocketChannel socket = channel;
        Thread reader = new Thread(() -> {
            try {
                socket.connect(address);
                listener.onConnected(socket);
                // closed is volatile, so the reader sees a close() made on another thread.
                while (!closed) {
                    PushPacket packet = codec.decode(socket);
                    LogUtils.d(TAG, "recv " + packet);
                    listener.onPacket(packet);
                }
            } catch (IOException e) {
                LogUtils.d(TAG, "connection ended: " + e);
                // After close(), the exception from the closed channel is expected and
                // onDisconnected is skipped.
                if (!closed) {
                    listener.onDisconnected();
                }
            }
        }, "push-connection");
        reader.setDaemon(true);
        reader.start();
    }

    public void send(SocketChannel socket, PushPacket packet) throws IOException {
        ByteBuffer data = codec.encode(packet);
        sending(packet);
        // The lock keeps packets from two threads from interleaving, and the loop repeats because
        // a single write may not drain the buffer.
        synchronized (this) {
            while (data.hasRemaining()) {
                socket.write(data);
            }
        }
        LogUtils.d(TAG, "sent " + packet);
    }

    public void close() {
        closed = true;
        clearEvents();
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (IOException ignored) {
        }
    }
}

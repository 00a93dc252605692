package com.qihoo.pushsdk.transport;

import com.qihoo.pushsdk.message.PushMessage;
import com.qihoo.pushsdk.message.PushPacket;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;

/**
 * The push framing, as PushPacket.toBytes writes it (big-endian): version (2), type (2); a ping
 * or pong (type 0) ends there. Then the params' length (2) and the params, "key:value" lines; a
 * message (type 3) goes on with its items' length (4) and items, each an id (8), a length (4) and
 * the content.
 */
public class PacketCodec {
    public static final int TYPE_MESSAGE = 3;

    public ByteBuffer encode(PushPacket packet) {
        return packet.toByteBuffer();
    }

    /** Reads one packet from the channel; EOFException when the peer closed it. */
    public PushPacket decode(ReadableByteChannel channel) throws IOException {
        ByteBuffer head = read(channel, 4);
        short version = head.getShort();
        int type = head.getShort();
        PushPacket packet = new PushPacket(version, type);
        if (type == 0) {
            return packet;
        }
        byte[] params = read(channel, read(channel, 2).getShort() & 0xffff).array();
        for (String line : new String(params, StandardCharsets.UTF_8).split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                packet.putParam(line.substring(0, colon), line.substring(colon + 1));
            }
        }
        if (type == TYPE_MESSAGE) {
            ByteBuffer items = read(channel, read(channel, 4).getInt());
            while (items.hasRemaining()) {
                long id = items.getLong();
                byte[] content = new byte[items.getInt()];
                items.get(content);
                packet.addItem(new PushMessage(id, 0, content));
            }
        }
        return packet;
    }

    private static ByteBuffer read(ReadableByteChannel channel, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                throw new EOFException();
            }
        }
        buffer.flip();
        return buffer;
    }
}

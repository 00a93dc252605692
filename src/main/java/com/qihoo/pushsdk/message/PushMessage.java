/*
 * Holds one message item and serializes it for PushPacket.encodeItems as a 12-byte header followed
 * by the content: the message ID right-aligned in the first 8 bytes, then the content length as 4
 * bytes from int2Stream, then the raw content bytes. appId appears only in toString and is not
 * encoded.
 */
package com.qihoo.pushsdk.message;

import com.qihoo.pushsdk.utils.QFormatUtil;

public class PushMessage {
    private long messageId;
    private long appId;
    private byte[] content;

    public PushMessage(long messageId, long appId, byte[] content) {
        this.messageId = messageId;
        this.appId = appId;
        this.content = content;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getContentString() {
        // Decodes with the platform default charset.
        return new String(content);
    }

    public byte[] getContent() {
        return content;
    }

    public byte[] encode() {
        byte[] messageIdBuffer = QFormatUtil.long2Stream(messageId);
        // Holds the content length, which fills bytes 8 to 11; e.g. 3 content bytes give a 15-byte
        // result.
        byte[] appIdBuffer = QFormatUtil.int2Stream(content.length);
        byte[] data = new byte[12 + content.length];
        int i = 0;

        for (; i < messageIdBuffer.length; i++) {
            // If long2Stream returns fewer than 8 bytes they are shifted to end at index 7,
            // leaving the leading bytes zero.
            data[i + (8 - messageIdBuffer.length)] = messageIdBuffer[i];
        }

        for (i = 0; i < 4; i++) {
            data[i + 8] = appIdBuffer[i];
        }

        for (i = 0; i < content.length; i++) {
            data[i + 12] = content[i];
        }

        return data;
    }

    @Override
    public String toString() {
        String messageIdStr = "messageId:" + messageId + " ";
        String appIdStr = "appId:" + appId + " ";
        String contentStr = "content:" + getContentString() + " ";
        return messageIdStr + appIdStr + contentStr;
    }
}

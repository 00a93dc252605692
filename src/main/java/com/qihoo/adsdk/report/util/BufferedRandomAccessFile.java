/*
 * RandomAccessFile subclass that serves single-byte read() calls from a 512-byte buffer, refilling
 * it from the file once it is used up. getFilePointer and seek are overridden so they stay
 * consistent with the logical read position rather than the underlying file pointer.
 */
package com.qihoo.adsdk.report.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class BufferedRandomAccessFile extends RandomAccessFile {
    private byte[] buffer;
    private final int bufferSize;
    private int bufferLimit = 0;
    private int bufferPos = 0;
    /**
     * Offset just past the bytes now in the buffer, which is where the underlying file pointer
     * sits.
     */
    private long fileOffset = 0;

    public BufferedRandomAccessFile(String filePath, String flag) throws IOException {
        this(filePath, flag, (byte) 0);
    }

    private BufferedRandomAccessFile(String filePath, String flag, byte bufferSize) throws IOException {
        super(filePath, flag);
        this.bufferLimit = 0;
        this.bufferPos = 0;
        this.fileOffset = super.getFilePointer();
        this.bufferSize = 512;
        this.buffer = new byte[512];
    }

    public void seek(long pos) throws IOException {
        super.seek(pos);
        this.fileOffset = pos;
        // Drops the buffered bytes so the next read refills from the new position.
        this.bufferLimit = 0;
        this.bufferPos = 0;
    }

    public final long getFilePointer() {
        // Example: after one 512-byte fill from offset 0 and three reads, the result is 512 - 512
        // + 3 = 3.
        return this.fileOffset - (long) this.bufferLimit + (long) this.bufferPos;
    }

    public final int read() throws IOException {
        if (this.bufferPos >= this.bufferLimit) {
            int i = super.read(this.buffer, 0, this.bufferSize);
            if (i >= 0) {
                this.fileOffset += (long) i;
                this.bufferLimit = i;
                this.bufferPos = 0;
            }

            // At end of file this returns -1 and leaves the old buffer state in place.
            if (i < 0) {
                return -1;
            }
        }

        return this.bufferLimit == 0 ? -1 : this.buffer[this.bufferPos++] & 0xFF;
    }
}

/*
 * Writes an RGB image as a PNG file: signature, IHDR, one deflated IDAT and IEND. Solid-colour ones
 * for the pictures MallServer serves, so no image files are needed, and a captcha's digits on a colour.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

    private Png() {
    }

    /** The digits 0-9 on a 3x5 grid, row by row from the top left, the first row in the top bits. */
    private static final int[] GLYPHS = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};

    /** A width x height picture filled with the colour rgb (0xRRGGBB). */
    static byte[] solid(int width, int height, int rgb) {
        return picture(width, height, (x, y) -> rgb);
    }

    /** A width x height picture in the colour rgb with the digits drawn in ink in its middle, each grid square 5 pixels. */
    static byte[] digits(int width, int height, int rgb, int ink, String digits) {
        int scale = 5, left = (width - (digits.length() * 4 - 1) * scale) / 2, top = (height - 5 * scale) / 2;
        return picture(width, height, (x, y) -> {
            int cell = (x - left) / scale, row = (y - top) / scale;
            if (x < left || y < top || row >= 5 || cell % 4 == 3 || cell / 4 >= digits.length()) {
                return rgb;
            }
            return (GLYPHS[digits.charAt(cell / 4) - '0'] >> (14 - row * 3 - cell % 4) & 1) == 1 ? ink : rgb;
        });
    }

    private static byte[] picture(int width, int height, IntBinaryOperator colourAt) {
        try {
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.writeByte(8);  // bits per sample
            h.writeByte(2);  // colour type: RGB
            h.writeByte(0);  // deflate
            h.writeByte(0);  // adaptive filtering
            h.writeByte(0);  // no interlace

            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + width * 3];  // filter byte 0, then the pixels
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int rgb = colourAt.applyAsInt(x, y);
                        row[1 + x * 3] = (byte) (rgb >> 16);
                        row[2 + x * 3] = (byte) (rgb >> 8);
                        row[3 + x * 3] = (byte) rgb;
                    }
                    z.write(row);
                }
            }

            ByteArrayOutputStream file = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(file);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return file.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);  // cannot happen with in-memory streams
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}

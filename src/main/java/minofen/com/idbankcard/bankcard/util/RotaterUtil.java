/*
 * Each rotation copies the luma plane byte by byte in the new order, then moves the chroma plane
 * in V/U pairs, so each pair stays together and in order. The input must be NV21 with data at
 * least width*height*3/2 bytes. The output is a new array, except for angle 0 or an unknown angle,
 * which return the input array itself.
 */
package minofen.com.idbankcard.bankcard.util;

/**
 * Rotates NV21 camera frames (a width x height luma plane followed by interleaved V/U pairs at
 * half resolution) clockwise by 0, 90, 180 or 270 degrees.
 */
public class RotaterUtil {

    /**
     * For 90 and 270 the result is height wide and width high; for 0 and 180 it keeps the size.
     * Any other angle returns the frame unchanged.
     */
    public static byte[] rotate(byte[] data, int width, int height, int angle) {
        switch (angle) {
            case 90:
                return rotate90(data, width, height);
            case 180:
                return rotate180(data, width, height);
            case 270:
                return rotate270(data, width, height);
            default:
                return data;
        }
    }

    private static byte[] rotate90(byte[] data, int width, int height) {
        int frameSize = width * height;
        // Example: 640x480 gives 307200 luma bytes plus 153600 chroma bytes, 460800 in all.
        byte[] out = new byte[frameSize * 3 / 2];
        int i = 0;
        // Output row x is input column x read from bottom to top, which is a clockwise quarter
        // turn; the new width is the old height.
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                out[i++] = data[y * width + x];
            }
        }
        // Chroma has height/2 rows of width bytes, and each byte pair is one V/U sample for a 2x2
        // block. Columns are therefore stepped two at a time, with both bytes copied together.
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                out[i++] = data[frameSize + y * width + x];
                out[i++] = data[frameSize + y * width + x + 1];
            }
        }
        return out;
    }

    private static byte[] rotate180(byte[] data, int width, int height) {
        int frameSize = width * height;
        int chromaSize = frameSize / 2;
        byte[] out = new byte[frameSize * 3 / 2];
        for (int i = 0; i < frameSize; i++) {
            // A half turn reverses the luma plane byte by byte.
            out[i] = data[frameSize - 1 - i];
        }
        for (int i = 0; i < chromaSize; i += 2) {
            // Chroma is reversed by pairs, not by bytes, so each V still comes before its U.
            out[frameSize + i] = data[frameSize + chromaSize - 2 - i];
            out[frameSize + i + 1] = data[frameSize + chromaSize - 1 - i];
        }
        return out;
    }

    private static byte[] rotate270(byte[] data, int width, int height) {
        int frameSize = width * height;
        byte[] out = new byte[frameSize * 3 / 2];
        int i = 0;
        // Output rows take input columns starting from the right-most one, each read top to
        // bottom, which is a counter-clockwise quarter turn, that is, 270 degrees clockwise.
        for (int x = width - 1; x >= 0; x--) {
            for (int y = 0; y < height; y++) {
                out[i++] = data[y * width + x];
            }
        }
        for (int x = width - 2; x >= 0; x -= 2) {
            for (int y = 0; y < height / 2; y++) {
                out[i++] = data[frameSize + y * width + x];
                out[i++] = data[frameSize + y * width + x + 1];
            }
        }
        return out;
    }
}

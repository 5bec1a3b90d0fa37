/*
 * Samples frames from a video at a fixed rate and writes them as a looping GIF89a file. extract()
 * fixes the output size from the first frame it can decode and writes the header and palette once.
 * Every frame is then scaled to that size and passed to writeFrame(). writeFrame() maps each pixel
 * to a fixed 252-colour palette and LZW-compresses the indices. The dictionary, bit buffer and
 * block buffer are instance fields reused across frames, so calls on one instance must not
 * overlap.
 */
package xyz.velrorix.android.graphics.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 从视频中截取一段, 按固定调色板量化后编码成循环播放的 GIF
 */
public class GifExtractor {
    /**
     * GIF codes are at most 12 bits wide, so the dictionary holds up to 4096 codes. Minimum code
     * size 8 makes CLEAR 256 and END 257.
     */
    private static final int MAX_CODE = 4096;
    private static final int MIN_CODE_SIZE = 8;
    private static final int CLEAR_CODE = 1 << MIN_CODE_SIZE;
    private static final int END_CODE = CLEAR_CODE + 1;

    private final Context context;
    private final String videoPath;

    // LZW 编码状态
    private final int[] dictCode = new int[MAX_CODE * 256];
    /**
     * The dictionary is keyed by prefix code times 256 plus pixel index. An entry counts only when
     * its stamp equals the current stamp, so a reset just increments stamp instead of clearing
     * about a million slots. The arrays start zeroed while the first reset makes stamp 1, so no
     * entry is valid at first.
     */
    private final int[] dictStamp = new int[MAX_CODE * 256];
    private int stamp;
    private int codeSize;
    private int nextCode;
    private int bitBuffer;
    private int bitCount;
    private final byte[] block = new byte[255];
    private int blockLength;

    public GifExtractor(Context context, String videoPath) {
        this.context = context;
        this.videoPath = videoPath;
    }

    /**
     * @param gifPath 输出的 GIF 文件
     * @param beginMs 截取开始时间
     * @param endMs   截取结束时间 (超过视频长度时截到结尾)
     * @param fps     每秒截取的帧数
     * @param speed   播放速度的倍数
     * @param width   输出宽度, -1 表示按高度等比缩放或保持原尺寸
     * @param height  输出高度, -1 表示按宽度等比缩放或保持原尺寸
     */
    public void extract(String gifPath, long beginMs, long endMs, int fps, int speed, int width, int height)
            throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        OutputStream out = null;
        try {
            if (videoPath.startsWith("content://")) {
                retriever.setDataSource(context, Uri.parse(videoPath));
            } else {
                retriever.setDataSource(videoPath);
            }
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Without duration metadata, endMs itself is used as the end.
            long duration = durationStr == null ? endMs : Long.parseLong(durationStr);
            long end = Math.min(endMs, duration);
            // Step in milliseconds, for example 100 at 10 fps. fps below 1 is treated as 1.
            long step = 1000L / Math.max(1, fps);
            // GIF delays are in hundredths of a second. With 10 fps and speed 1 this gives 100/10
            // = 10. With 30 fps and speed 2 it gives 100/60 = 1, which is raised to the minimum of
            // 2.
            int delay = Math.max(2, 100 / Math.max(1, fps * Math.max(1, speed)));

            out = new BufferedOutputStream(new FileOutputStream(gifPath));
            boolean headerWritten = false;
            int gifWidth = 0;
            int gifHeight = 0;
            // The loop includes end. getFrameAtTime takes microseconds, hence the multiplication
            // by 1000.
            for (long t = beginMs; t <= end; t += step) {
                Bitmap frame = retriever.getFrameAtTime(t * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                // Frames that cannot be decoded are skipped. Until one decodes, nothing is
                // written.
                if (frame == null) {
                    continue;
                }
                if (!headerWritten) {
                    int[] size = outputSize(frame.getWidth(), frame.getHeight(), width, height);
                    gifWidth = size[0];
                    gifHeight = size[1];
                    writeHeader(out, gifWidth, gifHeight);
                    headerWritten = true;
                }
                Bitmap scaled = frame;
                // When scaling creates a new bitmap, the original is recycled at once. Otherwise
                // scaled is the frame itself and is recycled after writing.
                if (frame.getWidth() != gifWidth || frame.getHeight() != gifHeight) {
                    scaled = Bitmap.createScaledBitmap(frame, gifWidth, gifHeight, true);
                    frame.recycle();
                }
                writeFrame(out, scaled, delay);
                scaled.recycle();
            }
            if (headerWritten) {
                // The trailer byte is written only if a frame was written, so a video with no
                // readable frames leaves an empty file.
                out.write(0x3B);
            }
        } finally {
            // The retriever and the stream are released even when decoding or writing throws.
            retriever.release();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * If only one dimension is given, the other keeps the aspect ratio, with a minimum of 1. For
     * example, a 1280x720 source with width 360 gives height 720*360/1280 = 202.
     */
    private static int[] outputSize(int srcWidth, int srcHeight, int width, int height) {
        if (width > 0 && height > 0) {
            return new int[]{width, height};
        }
        if (width > 0) {
            return new int[]{width, Math.max(1, srcHeight * width / srcWidth)};
        }
        if (height > 0) {
            return new int[]{Math.max(1, srcWidth * height / srcHeight), height};
        }
        return new int[]{srcWidth, srcHeight};
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /**
     * 文件头, 全局调色板 (6x7x6 级的 RGB 均匀调色板) 和循环播放扩展
     */
    private static void writeHeader(OutputStream out, int width, int height) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        // Sets the global table flag, a colour resolution of 8 bits and a table size of 2^(7+1) =
        // 256 entries. It is followed by background index 0 and aspect ratio 0.
        out.write(0xF7); // 全局调色板, 256 色
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            if (i < 252) {
                // Index i splits into red i/42 (0..5), green i/6%7 (0..6) and blue i%6 (0..5),
                // each spread evenly across 0..255. This matches paletteIndex exactly.
                out.write(i / 42 * 255 / 5);
                out.write(i / 6 % 7 * 255 / 6);
                out.write(i % 6 * 255 / 5);
            } else {
                // Indices 252 to 255 are never produced by paletteIndex and are filled with black.
                out.write(0);
                out.write(0);
                out.write(0);
            }
        }
        // The NETSCAPE2.0 application extension holds one 3-byte sub-block with id 1 and a loop
        // count of 0.
        out.write(0x21);
        out.write(0xFF);
        out.write(11);
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(3);
        out.write(1);
        writeShort(out, 0); // 无限循环
        out.write(0);
    }

    private static int paletteIndex(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        // Rounds each channel to its nearest level and combines the levels as r*42 + g*6 + b. The
        // highest result is 5*42 + 6*6 + 5 = 251. Alpha is ignored.
        return (r * 5 + 127) / 255 * 42 + (g * 6 + 127) / 255 * 6 + (b * 5 + 127) / 255;
    }

    private void writeFrame(OutputStream out, Bitmap bitmap, int delay) throws IOException {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // 图形控制扩展: 帧间隔 (1/100 秒)
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        // Packed field with disposal method 1 (leave the frame in place) and no transparency.
        out.write(0x04);
        writeShort(out, delay);
        out.write(0);
        out.write(0);
        // 图像描述
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, w);
        writeShort(out, h);
        // No local colour table and no interlacing, so every frame uses the global palette.
        out.write(0);

        int[] row = new int[w];
        out.write(MIN_CODE_SIZE);
        bitBuffer = 0;
        bitCount = 0;
        blockLength = 0;
        // Each frame starts with an empty dictionary and a CLEAR code, so it can be decoded on its
        // own.
        resetDictionary();
        codeSize = MIN_CODE_SIZE + 1;
        writeCode(out, CLEAR_CODE);
        int prefix = -1;
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int c = paletteIndex(row[x]);
                // The first pixel only seeds the prefix, and nothing is emitted yet.
                if (prefix < 0) {
                    prefix = c;
                    continue;
                }
                int key = (prefix << 8) | c;
                // If prefix followed by c is already known, the string grows and nothing is
                // written yet.
                if (dictStamp[key] == stamp) {
                    prefix = dictCode[key];
                    continue;
                }
                writeCode(out, prefix);
                // Once nextCode reaches 2^codeSize, for example 512 at 9 bits, later codes are
                // written one bit wider, up to 12 bits.
                if (nextCode >= (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
                if (nextCode < MAX_CODE) {
                    dictStamp[key] = stamp;
                    dictCode[key] = nextCode++;
                } else {
                    // When all 4096 codes are used, a CLEAR is sent and the dictionary restarts at
                    // code 258 with 9-bit codes.
                    writeCode(out, CLEAR_CODE);
                    resetDictionary();
                    codeSize = MIN_CODE_SIZE + 1;
                }
                prefix = c;
            }
        }
        // The last pending string is written out, and the width check is applied once more before
        // the END code.
        if (prefix >= 0) {
            writeCode(out, prefix);
            if (nextCode >= (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
        }
        writeCode(out, END_CODE);
        if (bitCount > 0) {
            // Leftover bits, fewer than 8, are padded with zeros into a final byte.
            writeByte(out, bitBuffer & 0xFF);
        }
        flushBlock(out);
        // The zero-length sub-block ends the frame's image data.
        out.write(0);
    }

    private void resetDictionary() {
        stamp++;
        nextCode = END_CODE + 1;
    }

    private void writeCode(OutputStream out, int code) throws IOException {
        // Bits are packed least significant first. At most 7 leftover bits plus a 12-bit code fit
        // easily in an int.
        bitBuffer |= code << bitCount;
        bitCount += codeSize;
        while (bitCount >= 8) {
            writeByte(out, bitBuffer & 0xFF);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private void writeByte(OutputStream out, int b) throws IOException {
        block[blockLength++] = (byte) b;
        // Image data goes out in sub-blocks of at most 255 bytes, and each sub-block is preceded
        // by its length.
        if (blockLength == 255) {
            flushBlock(out);
        }
    }

    private void flushBlock(OutputStream out) throws IOException {
        // An empty buffer writes nothing, so a zero length byte can never end the data early.
        if (blockLength > 0) {
            out.write(blockLength);
            out.write(block, 0, blockLength);
            blockLength = 0;
        }
    }
}

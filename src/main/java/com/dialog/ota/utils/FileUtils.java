/*
 * Reads a firmware image file fully into memory and splits it ahead of time into blocks of chunks
 * of bytes, which DialogBluetoothManager walks with its block and chunk counters. Only the final
 * block can be shorter than BLOCK_SIZE, and only the final chunk of a block can be shorter than
 * CHUNK_SIZE. getBlockSize recovers a block's length from its chunks.
 */
package com.dialog.ota.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 升级镜像：整个文件按块（block）切分，每块再按 20 字节一包（chunk）切分，
 * 一块写完后等设备回复状态再写下一块。最后一块可以比其它块短。
 */
public class FileUtils {
    /** 每包字节数，一次特征值写入 */
    public static final int CHUNK_SIZE = 20;
    /** 每块字节数，即写入 PATCH_LEN 的长度 */
    public static final int BLOCK_SIZE = 240;

    private byte[][][] blocks;

    private FileUtils(byte[] image) {
        // Ceiling division, e.g. 500 bytes give (500 + 239) / 240 = 3 blocks; an empty image gives
        // no blocks.
        int blockCount = (image.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
        blocks = new byte[blockCount][][];
        for (int i = 0; i < blockCount; i++) {
            int blockStart = i * BLOCK_SIZE;
            // The last block takes the remainder, e.g. 500 - 480 = 20 bytes.
            int blockLen = Math.min(BLOCK_SIZE, image.length - blockStart);
            // Also a ceiling, e.g. 240 bytes give 12 chunks and 20 bytes give 1.
            int chunkCount = (blockLen + CHUNK_SIZE - 1) / CHUNK_SIZE;
            blocks[i] = new byte[chunkCount][];
            for (int j = 0; j < chunkCount; j++) {
                int chunkStart = blockStart + j * CHUNK_SIZE;
                // Bounded by the end of the current block, not by the end of the image.
                int chunkLen = Math.min(CHUNK_SIZE, blockStart + blockLen - chunkStart);
                blocks[i][j] = new byte[chunkLen];
                System.arraycopy(image, chunkStart, blocks[i][j], 0, chunkLen);
            }
        }
    }

    /** 读入镜像文件；文件不存在时抛出 IOException */
    public static FileUtils getByFileName(String fileName) throws IOException {
        // Reads in 1 KB pieces until end of stream; the finally block closes the stream even when
        // reading fails.
        InputStream in = new FileInputStream(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new FileUtils(out.toByteArray());
        } finally {
            in.close();
        }
    }

    public int getNumberOfBlocks() {
        return blocks.length;
    }

    public byte[][] getBlock(int index) {
        // Returns the stored array itself, not a copy.
        return blocks[index];
    }

    /** 第 index 块的字节数 */
    public int getBlockSize(int index) {
        // Recomputed on each call by summing the chunk lengths.
        int size = 0;
        for (byte[] chunk : blocks[index]) {
            size += chunk.length;
        }
        return size;
    }
}

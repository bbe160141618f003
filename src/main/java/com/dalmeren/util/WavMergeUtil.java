/*
 * Concatenates WAV files into one. The first file is copied whole, header included; each later
 * file contributes only the bytes after its data-size field. The destination header is then
 * re-parsed to find where its data-size field sits, and both the RIFF size at offset 4 and the
 * data size are rewritten from the running byte count. Inputs must share the first file's format,
 * since no fmt fields are compared or rewritten.
 */
package com.dalmeren.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class WavMergeUtil {

    /**
     * parseHeader fills this with a stream left open just past the data-size field; the caller
     * must close it. dataSizeOffset is that field's byte position, and dataOffset, four bytes
     * later, is the first audio byte.
     */
    static class Header {
        public FileInputStream stream;
        public int dataOffset;
        public int dataSizeOffset;
    }

    private static int readLittleEndianInt(byte[] buffer) {
        return ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static byte[] toLittleEndianBytes(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    /**
     * Compares four bytes with 'f', 'm', 't' and 32, the space character.
     */
    private static boolean isFmtChunk(byte[] buffer, int offset) {
        return buffer[offset] == 'f' && buffer[offset + 1] == 'm' && buffer[offset + 2] == 't' && buffer[offset + 3] == 32;
    }

    public static void mergeFiles(List<File> sourceFiles, File destFile) throws IOException {
        // An empty list returns at once, and the destination file is not created.
        if (sourceFiles.size() < 1)
            return;
        // Counts every byte written, including the first file's header, so the header length is
        // taken off before this is written into the data size field.
        int total = 0;
        // The first file is copied raw, so its header becomes the output header and its bytes
        // count toward total.
        FileInputStream stream = new FileInputStream(sourceFiles.get(0));
        FileOutputStream os = new FileOutputStream(destFile);
        byte[] buffer = new byte[2048];
        int readLength;
        while ((readLength = stream.read(buffer)) > -1) {
            os.write(buffer, 0, readLength);
            total += readLength;
        }
        stream.close();

        for (int i = 1; i < sourceFiles.size(); i++) {
            Header header = parseHeader(sourceFiles.get(i));
            stream = header.stream;
            // Everything after each later file's data-size field is appended, including any chunks
            // that follow its data.
            while ((readLength = stream.read(buffer)) > -1) {
                os.write(buffer, 0, readLength);
                total += readLength;
            }

            stream.close();
        }

        os.flush();
        os.close();
        // The destination is parsed again only to find the field offsets, so its stream is closed
        // right away.
        Header header = parseHeader(destFile);
        header.stream.close();
        RandomAccessFile dstFile = new RandomAccessFile(destFile, "rw");
        dstFile.seek(4);
        // The RIFF size excludes the 8 bytes of the "RIFF" id and the size field itself; a total
        // of 1044 gives 1036.
        int dstChunkSize = total - 8;
        dstFile.write(toLittleEndianBytes(dstChunkSize), 0, 4);

        dstFile.seek(header.dataSizeOffset);
        // With a 16-byte fmt chunk, parseHeader yields dataSizeOffset 40 and dataOffset 44, so a
        // total of 1044 writes a data size of 1000.
        dstFile.write(toLittleEndianBytes(total - header.dataOffset), 0, 4);

        dstFile.close();
    }

    private static Header parseHeader(File srcFile) throws IOException {
        FileInputStream stream = new FileInputStream(srcFile);

        byte[] int32b = new byte[4];
        byte[] buffer = new byte[2048];
        Header header = new Header();

        // skip RIFF
        stream.read(buffer, 0, 4);

        // skip file length
        stream.read(int32b);

        int totalSize = readLittleEndianInt(int32b);

        // skip file type and fmt
        stream.read(buffer, 0, 8);

        stream.read(int32b);
        int fmtSize = readLittleEndianInt(int32b);
        int length = 0;

        // read fmt data
        stream.read(buffer, 0, fmtSize);

        // read and test 4-bytes
        stream.read(int32b);

        // 20 = 4 + 8 + 4 + 4
        int pos = 20 + fmtSize;
        // If the chunk after fmt is another "fmt " chunk, its body is skipped by its declared
        // length, and the id of the chunk after it is read. Either way, pos ends up at the size
        // field of the chunk taken to be the data chunk.
        if (isFmtChunk(int32b, 0)) {

            stream.read(int32b);
            int l = readLittleEndianInt(int32b);
            stream.read(buffer, 0, l);

            // update pos
            pos += 8 + l;

            stream.read(int32b);
            pos += 4;
        } else {
            pos += 4;
        }

        stream.read(int32b);

        length = readLittleEndianInt(int32b);

        header.dataSizeOffset = pos;

        header.dataOffset = pos + 4;

        // The stream is returned open and positioned at the first audio byte, so callers can copy
        // the audio directly.
        header.stream = stream;
        return header;
    }
}

package com.lansosdk.box;

/**
 * The audio and muxing steps of an export, run as ffmpeg-style commands
 * ({@link BoxVideoEditor#executeVideoEditor}).
 */
public class ExportTask extends BoxVideoEditor {

    /**
     * A 44-byte WAV header for 44100 Hz stereo 16-bit PCM, for a file of fileLength bytes that
     * starts with the header.
     */
    public static byte[] createWavHeader(int fileLength) {
        // The data length leaves out the 44-byte header. Input shorter than the header gives 0,
        // not a negative size.
        int dataLength = Math.max(0, fileLength - 44);
        int sampleRate = 44100;
        int channels = 2;
        // Bytes per second: 44100 × 2 channels × 2 bytes = 176400.
        int byteRate = sampleRate * channels * 2;
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        // The RIFF size counts everything after this field: the 36 remaining header bytes plus the
        // data.
        putIntLE(h, 4, dataLength + 36);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        // A fmt chunk of 16 bytes is plain PCM. The single bytes set at 20, 22, 32 and 34 are low
        // bytes of 16-bit fields whose high bytes stay 0.
        putIntLE(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = (byte) channels;
        putIntLE(h, 24, sampleRate);
        putIntLE(h, 28, byteRate);
        // Block align 4: one stereo frame of two 16-bit samples.
        h[32] = (byte) (channels * 2);
        h[34] = 16;
        putAscii(h, 36, "data");
        putIntLE(h, 40, dataLength);
        return h;
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putIntLE(byte[] b, int off, int v) {
        // Little-endian, low byte first: 44100 = 0xAC44 is written as 44 AC 00 00.
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    /**
     * Puts the video stream of videoPath and the sound of audioPath into dstPath (video copied,
     * sound as AAC, as long as the shorter of the two). Returns true when the file was written.
     */
    public static boolean mergeAudioVideo(String videoPath, String audioPath, String dstPath) {
        // Runs in its own BoxVideoEditor, so cancel() on an ExportTask does not stop it.
        int ret = new BoxVideoEditor().executeVideoEditor(new String[] {"-i", videoPath, "-i", audioPath,
                "-map", "0:v:0", "-map", "1:a:0", "-c:v", "copy", "-c:a", "aac", "-shortest", "-y", dstPath});
        return ret == 0;
    }

    /** Converts 16-bit stereo PCM from sampleRate to 44100 Hz. */
    public boolean resample(String pcmPath, int sampleRate, String dstPcmPath) {
        // Raw PCM has no header, so format, channel count and rate are given before -i for the
        // input and again for the output.
        return executeVideoEditor(new String[] {"-f", "s16le", "-ac", "2", "-ar", String.valueOf(sampleRate),
                "-i", pcmPath, "-f", "s16le", "-ac", "2", "-ar", "44100", "-y", dstPcmPath}) == 0;
    }

    /** A copy of the file without its sound; returns the new file, null on failure. */
    public String executeGetVideoTrack(String path) {
        String dst = FileUtils2.newTempFilePath();
        return executeVideoEditor(new String[] {"-i", path, "-an", "-c:v", "copy", "-y", dst}) == 0 ? dst : null;
    }

    /** A copy of the file with its sound scaled by volume; returns the new file, null on failure. */
    public String executeAdjustVolume(String path, float volume) {
        String dst = FileUtils2.newTempFilePath();
        // The volume goes in as Java prints the float, so 0.5 gives volume=0.5. Only the audio is
        // re-encoded.
        return executeVideoEditor(new String[] {"-i", path, "-c:v", "copy", "-af", "volume=" + volume,
                "-c:a", "aac", "-y", dst}) == 0 ? dst : null;
    }

    /** The sound of a file as AAC with its volume scaled; returns the new file, null on failure. */
    public String convertAudio(String path, float volume) {
        String dst = FileUtils2.createTempFile(LanSoEditorBox.getTempFileDir(), ".m4a");
        int ret = executeVideoEditor(new String[] {"-i", path, "-vn", "-af", "volume=" + volume, "-c:a", "aac", "-y", dst});
        if (ret != 0) {
            // The partial output is removed so a failed run leaves no file behind.
            FileUtils2.deleteFile(dst);
            return null;
        }
        return dst;
    }
}

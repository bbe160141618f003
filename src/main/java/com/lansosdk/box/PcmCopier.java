package com.lansosdk.box;

/**
 * Writes the sound of a media file as raw 16-bit PCM, keeping its sample rate and channels.
 */
public final class PcmCopier {

    private PcmCopier() {
    }

    public static boolean copy(String srcPath, String pcmPath) {
        // -vn drops video and -y overwrites pcmPath. Returns true only on exit code 0.
        return new BoxVideoEditor().executeVideoEditor(new String[] {"-i", srcPath, "-vn", "-f", "s16le",
                "-acodec", "pcm_s16le", "-y", pcmPath}) == 0;
    }
}

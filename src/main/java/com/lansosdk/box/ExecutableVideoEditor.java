package com.lansosdk.box;

/**
 * The editor commands the engine itself needs.
 */
public class ExecutableVideoEditor extends BoxVideoEditor {

	/**
	 * Writes the audio stream of a media file to a new .m4a file: copied when it is AAC, encoded
	 * to AAC otherwise. Returns the new path, or null when the file has no audio or the command
	 * fails.
	 */
	public String extractAudio(String srcPath) {
		BoxMediaInfo info = new BoxMediaInfo(srcPath);
		if (!info.prepare() || !info.hasAudio()) {
			return null;
		}
		String dstPath = FileUtils2.createTempFile(LanSoEditorBox.getTempFileDir(), ".m4a");
		// AAC is copied into the .m4a without re-encoding. Any other codec is encoded to AAC so
		// the container holds AAC.
		String codec = "aac".equals(info.aCodecName) ? "copy" : "aac";
		int ret = executeVideoEditor(new String[] {"-i", srcPath, "-vn", "-acodec", codec, "-y", dstPath});
		return ret == 0 ? dstPath : null;
	}
}

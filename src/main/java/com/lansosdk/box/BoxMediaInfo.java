// Device stand-in: the engine's native media probe is replaced by Debian's ffprobe, run through
// ProcessBuilder; the fields are filled from its JSON report of the file's first video and audio
// streams.
package com.lansosdk.box;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Media information of a file: the video stream's size, rotation, frame rate and duration, and the
 * audio stream's sample rate, channels and duration. Call {@link #prepare()} before reading it.
 * Durations are in seconds.
 */
public class BoxMediaInfo {
	/** When true, the AE image size check is skipped. */
	public static boolean enabled = false;

	public final String filePath;
	public String fileSuffix;

	public int vWidth;
	public int vHeight;
	public int vCodecWidth;
	public int vCodecHeight;
	/** Clockwise rotation the player applies: 0, 90, 180 or 270. */
	public float vRotateAngle;
	public float vDuration;
	public float vFrameRate;
	public int vBitRate;
	public String vCodecName;
	public String vPixelFmt;

	public float aDuration;
	public int aSampleRate;
	public int aChannels;
	public int aBitRate;
	public String aCodecName;

	private boolean prepared;

	public BoxMediaInfo(String path) {
		filePath = path;
		if (path != null) {
			int dot = path.lastIndexOf('.');
			// The suffix is lowercased, and it is "" when the path has no dot.
			fileSuffix = dot >= 0 ? path.substring(dot + 1).toLowerCase() : "";
		}
	}

	/**
	 * Reads the file. Returns false when it is missing or has neither a video nor an audio stream.
	 */
	public boolean prepare() {
		// A successful probe is cached. A failed one runs again on the next call.
		if (prepared) {
			return true;
		}
		if (filePath == null || !new File(filePath).isFile()) {
			return false;
		}
		try {
			Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_streams", "-show_format",
					"-of", "json", filePath).redirectErrorStream(false).start();
			String json = readAll(p.getInputStream());
			// The output is read fully before waiting, so a full pipe cannot stall ffprobe.
			p.waitFor();
			JSONObject root = new JSONObject(json);
			JSONArray streams = root.optJSONArray("streams");
			// The container duration is used for streams that report none.
			double formatDuration = root.optJSONObject("format") != null
					? root.optJSONObject("format").optDouble("duration", 0) : 0;
			for (int i = 0; streams != null && i < streams.length(); i++) {
				JSONObject s = streams.getJSONObject(i);
				String type = s.optString("codec_type");
				// Only the first video stream and the first audio stream are read.
				if ("video".equals(type) && vCodecName == null) {
					vCodecName = s.optString("codec_name");
					vWidth = s.optInt("width");
					vHeight = s.optInt("height");
					// The coded size defaults to the display size when ffprobe leaves it out.
					vCodecWidth = s.optInt("coded_width", vWidth);
					vCodecHeight = s.optInt("coded_height", vHeight);
					vPixelFmt = s.optString("pix_fmt", null);
					vFrameRate = rate(s.optString("avg_frame_rate"));
					// Some streams report avg_frame_rate as "0/0", which parses to 0, so
					// r_frame_rate is used instead.
					if (vFrameRate <= 0) {
						vFrameRate = rate(s.optString("r_frame_rate"));
					}
					vBitRate = s.optInt("bit_rate");
					vDuration = (float) s.optDouble("duration", formatDuration);
					vRotateAngle = rotation(s);
				} else if ("audio".equals(type) && aCodecName == null) {
					aCodecName = s.optString("codec_name");
					aSampleRate = s.optInt("sample_rate");
					aChannels = s.optInt("channels");
					aBitRate = s.optInt("bit_rate");
					aDuration = (float) s.optDouble("duration", formatDuration);
				}
			}
			// True only with a usable stream, so a file that cannot be read is probed again later.
			prepared = hasVideo() || hasAudio();
		} catch (Exception e) {
			LSOLog.e("BoxMediaInfo prepare error: " + filePath + " " + e);
			prepared = false;
		}
		return prepared;
	}

	public boolean hasVideo() {
		return vCodecName != null && vWidth > 0 && vHeight > 0;
	}

	public boolean hasAudio() {
		return aCodecName != null && aSampleRate > 0;
	}

	/** Width as shown, after rotation. */
	public int getWidth() {
		// At 90 or 270 degrees the stored width and height swap.
		return (vRotateAngle == 90 || vRotateAngle == 270) ? vHeight : vWidth;
	}

	public int getHeight() {
		return (vRotateAngle == 90 || vRotateAngle == 270) ? vWidth : vHeight;
	}

	/** The video duration, or the audio duration of an audio file, in microseconds. */
	public long getDurationUs() {
		// Seconds to microseconds: 2.5 s gives 2500000.
		return (long) ((hasVideo() ? vDuration : aDuration) * 1000000L);
	}

	private static float rate(String fraction) {
		String[] parts = fraction == null ? new String[0] : fraction.split("/");
		try {
			// A zero denominator or unparsable text gives 0. "30000/1001" gives about 29.97.
			if (parts.length == 2 && Float.parseFloat(parts[1]) != 0) {
				return Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]);
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return 0;
	}

	/**
	 * The rotate tag, or the display matrix rotation, which ffprobe gives counter-clockwise.
	 */
	private static float rotation(JSONObject stream) {
		JSONObject tags = stream.optJSONObject("tags");
		int degrees = 0;
		if (tags != null && tags.has("rotate")) {
			degrees = tags.optInt("rotate");
		} else {
			JSONArray side = stream.optJSONArray("side_data_list");
			for (int i = 0; side != null && i < side.length(); i++) {
				if (side.optJSONObject(i).has("rotation")) {
					// Negated to turn ffprobe's counter-clockwise angle into clockwise, so -90
					// becomes 90.
					degrees = -side.optJSONObject(i).optInt("rotation");
				}
			}
		}
		// Normalised to the range 0 to 359, so -90 becomes 270.
		return ((degrees % 360) + 360) % 360;
	}

	private static String readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}
}

package com.lansosdk.box;

/**
 * Sample arithmetic on 16-bit little-endian PCM, clamped to the 16-bit range.
 */
public class LanSongAudio {

	/**
	 * Scales the samples of in by volume into out; bytesPerSample must be 2.
	 */
	public static void audio1(int bytesPerSample, byte[] in, float volume, byte[] out) {
		// The & ~1 rounds down to whole 2-byte samples so sample() never reads past the end. For
		// example, 7 bytes give 6.
		int n = Math.min(in.length, out.length) & ~1;
		for (int i = 0; i < n; i += bytesPerSample) {
			putSample(out, i, Math.round(sample(in, i) * volume));
		}
	}

	/**
	 * Mixes layer, scaled by volume, into base and writes the sum to out.
	 */
	public static void sampleLS3(byte[] layer, byte[] base, float volume, byte[] out) {
		// The shortest of the three buffers bounds the loop, rounded down to whole samples.
		int n = Math.min(Math.min(layer.length, base.length), out.length) & ~1;
		for (int i = 0; i < n; i += 2) {
			putSample(out, i, sample(base, i) + Math.round(sample(layer, i) * volume));
		}
	}

	private static int sample(byte[] b, int i) {
		// The low byte is masked to unsigned and the high byte carries the sign. The short cast
		// makes 0xFF,0xFF read as -1.
		return (short) ((b[i] & 0xff) | (b[i + 1] << 8));
	}

	private static void putSample(byte[] b, int i, int v) {
		// Clamp before splitting into bytes, so 30000 + 10000 becomes 32767 instead of wrapping to
		// a negative sample.
		v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
		b[i] = (byte) v;
		b[i + 1] = (byte) (v >> 8);
	}
}

/*
 * Holds one timed lyric line parsed from LRC-style text, with flags that mark a clip range.
 * parseLine turns a line carrying one or more [mm:ss.xx] stamps into one LyricLine per stamp, all
 * sharing the same text. compareTo orders the lines by timeMs.
 */
package com.dalmeren.music.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricLine implements Comparable<LyricLine>, Serializable {
	public String time;
	public long timeMs;
	public String content;

	public boolean isStart = false; //是否剪裁开始位置时间点
	public boolean isEnd = false; //是否剪裁结束位置时间点

	public boolean isInRange = false; //是否在剪裁范围内

	public LyricLine(String time, long timeMs, String content) {
		this.time = time;
		this.timeMs = timeMs;
		this.content = content;
	}

	public static List<LyricLine> parseLine(String line) {
		if (TextUtils.isEmpty(line)) {
			return null;
		}
		line = line.trim();
		// The whole trimmed line must be stamps followed by non-empty text or null is returned;
		// e.g. "[00:01.50][01:02.003]Hi" yields two lines.
		Matcher matcher = Pattern.compile("((\\[\\d\\d:\\d\\d\\.\\d{2,3}\\])+)(.+)").matcher(line);
		if (!matcher.matches()) {
			return null;
		}
		String times = matcher.group(1);

		String content = matcher.group(3);
		List<LyricLine> result = new ArrayList<>();
		Matcher timeMatcher = Pattern.compile("\\[(\\d\\d):(\\d\\d)\\.(\\d{2,3})\\]").matcher(times);
		while (timeMatcher.find()) {
			long min = Long.parseLong(timeMatcher.group(1));
			long sec = Long.parseLong(timeMatcher.group(2));

			String sMil = timeMatcher.group(3);
			long mil = Long.parseLong(sMil);
			// A two-digit fraction is hundredths, e.g. [01:02.50] is 60000 + 2000 + 500 = 62500
			// ms; three digits are read as milliseconds.
			if (sMil.length() == 2) {
				mil = mil * 10;
			}
			long time = min * 60 * 1000 + sec * 1000 + mil;

			LyricLine item = new LyricLine(timeMatcher.group(), time, content);
			result.add(item);
		}
		return result;
	}

	@Override
	public int compareTo(LyricLine o) {
		// A null argument sorts after this line.
		if (o == null) {
			return -1;
		}
		return (int) (this.timeMs - o.timeMs);
	}
}

/*
 * Shows recognized lines as editable LRC text and copies the edited text to the clipboard. start
 * puts the lines into the intent as a serializable extra. initViews reads them back and formats
 * them with toLrc, and the title bar's right action runs copyLyric.
 */
package com.dalmeren.text;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.widget.EditText;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.subtitles.entity.LyricLine;
import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 提取歌词：识别出的歌词按LRC格式逐行显示，可修改后复制
 */
public class ExtractLyricActivity extends BaseActivity {

    private EditText lyricEdit;

    @Keep
    public static void start(Activity activity, ArrayList<LyricLine> words) {
        Intent intent = new Intent(activity, ExtractLyricActivity.class);
        intent.putExtra("words", words);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_lyric);
    }

    @Override
    protected void initViews() {
        setTitleBar("提取歌词", true).setRightText("复制", v -> copyLyric());
        lyricEdit = findViewById(R.id.extract_lyric_edit);
        // If the extra is missing, getSerializableExtra returns null, toLrc receives null, and the
        // editor starts empty.
        List<LyricLine> words = (List<LyricLine>) getIntent().getSerializableExtra("words");
        lyricEdit.setText(toLrc(words));
    }

    private void copyLyric() {
        // Copies what the user has edited, not the original lines, with leading and trailing
        // blanks removed.
        String lyric = lyricEdit.getText().toString().trim();
        if (TextUtils.isEmpty(lyric)) {
            showToast("暂无歌词");
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("lyric", lyric));
        showToast("歌词已复制");
    }

    /**
     * 每句一行，时间在前，如 "[01:02.50]歌词"
     */
    private static String toLrc(List<LyricLine> words) {
        StringBuilder sb = new StringBuilder();
        if (words != null) {
            for (LyricLine line : words) {
                long time = line.getStartTime();
                // Minutes are not capped at 59. For example, 125340 ms gives "[02:05.34]" and
                // 3725000 ms gives "[62:05.00]"; the last field is hundredths, from milliseconds
                // divided by 10.
                sb.append(String.format(Locale.US, "[%02d:%02d.%02d]", time / 60000, time / 1000 % 60, time % 1000 / 10))
                        .append(line.getWord()).append('\n');
            }
        }
        return sb.toString();
    }
}

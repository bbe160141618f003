/*
 * Edits a Subtitle read from the intent as a Serializable. The duration fragment, the color grid
 * and the size grid each write into that object as soon as the user picks. The text is read from
 * the edit box only on confirm. Confirm trims the text, rebuilds the letter data and returns the
 * object together with the state of the apply-all checkbox.
 */
package com.dalmeren.subtitles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.EditorDataLoader;
import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.adapter.StyleAdapter2;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.SettingTextDurationFragment;
import com.dalmeren.ui.R;
import com.dalmeren.util.StringUtils;

/**
 * 单条字幕编辑页：修改文字、起止时间、颜色和字号，可选择应用到全部字幕。
 * 完成时以 has_edit、subtitle、apply_all 返回；文字为空时不能完成。
 */
public class TextEditActivity2 extends BaseActivity {
    private Subtitle subtitle;
    private EditText textEdit;
    private CheckBox applyAllCheck;

    public static void startForResult(Activity activity, Subtitle subtitle, int requestCode) {
        Intent intent = new Intent(activity, TextEditActivity2.class);
        intent.putExtra("subtitle", subtitle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_edit2);
    }

    @Override
    protected void initViews() {
        subtitle = (Subtitle) getIntent().getSerializableExtra("subtitle");
        setTitleBar("编辑字幕", v -> onBackPressed()).setRightText("完成", v -> confirm());
        textEdit = findViewById(R.id.textEdit);
        textEdit.setText(subtitle.getText());
        applyAllCheck = findViewById(R.id.applyAllCheck);

        // Times go to the fragment in seconds and come back into milliseconds; 2.5 s is stored as
        // 2500 ms. The text argument from the fragment is ignored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.durationLayout, SettingTextDurationFragment.newInstance(
                        subtitle.getStartTimeMs() / 1000.f, subtitle.getEndTimeMs() / 1000.f)
                        .setTextEditListener((text, st, et) -> {
                            subtitle.setStartTimeMs((long) (st * 1000));
                            subtitle.setEndTimeMs((long) (et * 1000));
                        }))
                .commit();

        // Called before AppData.textColors and AppData.fontSizes are read by the two adapters
        // below.
        new EditorDataLoader().loadAllIfNeeded();
        GridView colorGridView = findViewById(R.id.colorGridView);
        StyleAdapter2 colorAdapter = new StyleAdapter2(this, AppData.textColors);
        colorAdapter.setColorMode(true);
        colorGridView.setAdapter(colorAdapter);
        colorGridView.setOnItemClickListener((parent, view, position, id) -> {
            colorAdapter.selectPosition(position);
            // 两个颜色为渐变，否则为单色
            String[] colors = colorAdapter.getStyle(position).getValue().split(",");
            if (colors.length == 2) {
                subtitle.setGradient(true);
                subtitle.setGradientColors(colors);
            } else {
                subtitle.setColor(colors[0]);
                subtitle.setGradient(false);
            }
        });

        GridView sizeGridView = findViewById(R.id.sizeGridView);
        StyleAdapter2 sizeAdapter = new StyleAdapter2(this, AppData.fontSizes);
        sizeGridView.setAdapter(sizeAdapter);
        sizeGridView.setOnItemClickListener((parent, view, position, id) -> {
            sizeAdapter.selectPosition(position);
            // The size style's value text is parsed as an int and stored directly on the subtitle.
            subtitle.setSize(StringUtils.toInt(sizeAdapter.getStyle(position).getValue()));
        });
    }

    private void confirm() {
        // The text is trimmed before the check, so input of only spaces is rejected and the stored
        // text has no outer spaces.
        String text = textEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showToast("字幕内容不能为空");
            return;
        }
        subtitle.setText(text);
        // 按编辑后的文字、时间和样式重建逐字信息
        subtitle.splitLetter();
        Intent data = new Intent();
        data.putExtra("has_edit", true);
        data.putExtra("subtitle", subtitle);
        // apply_all carries the checkbox state. What applying to all means is left to the caller
        // that handles the result.
        data.putExtra("apply_all", applyAllCheck.isChecked());
        setResult(RESULT_OK, data);
        finish();
    }
}

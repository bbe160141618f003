/*
 * Dialog fragment that receives text, start and end as arguments, lets the user edit them, and
 * passes them back through the confirm listener. A child SettingTextDurationFragment owns the time
 * controls and writes its latest values into startTime and endTime, which confirm then reports.
 * The listener is a plain field set through a chained setter and is not stored in the arguments.
 */
package com.dalmeren.subtitles.subviews;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dalmeren.ui.R;

/**
 * 字幕文字编辑弹窗：输入文字并调节起止时间（秒），确认后回调。文字为空时不能确认。
 */
public class TextEditDialog extends DialogFragment {
    private OnTextConfirmListener listener;
    private float startTime;
    private float endTime;

    public interface OnTextConfirmListener {
        void onTextConfirm(String text, float startTime, float endTime);
    }

    public static TextEditDialog newInstance(String text, float startTime, float endTime) {
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putFloat("start", startTime);
        args.putFloat("end", endTime);
        TextEditDialog dialog = new TextEditDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public TextEditDialog setOnTextConfirmListener(OnTextConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(FragmentManager manager) {
        show(manager, "TextEditDialog");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_text_edit, container, false);
        // Times are read again from the arguments each time the view is created.
        startTime = getArguments().getFloat("start");
        endTime = getArguments().getFloat("end");
        EditText textEdit = view.findViewById(R.id.textEdit);
        textEdit.setText(getArguments().getString("text"));
        // 时间调节只回传起止时间
        getChildFragmentManager().beginTransaction()
                .replace(R.id.durationLayout, SettingTextDurationFragment.newInstance(startTime, endTime)
                        .setTextEditListener((text, st, et) -> {
                            // Only the times are kept; the text the child passes back is ignored,
                            // because the EditText holds the text.
                            startTime = st;
                            endTime = et;
                        }))
                .commit();
        view.findViewById(R.id.confirmText).setOnClickListener(v -> {
            // The text is trimmed, so input made only of spaces counts as empty and keeps the
            // dialog open.
            String text = textEdit.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(getContext(), "字幕内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // With no listener set, confirm just closes the dialog.
            if (listener != null) {
                listener.onTextConfirm(text, startTime, endTime);
            }
            dismiss();
        });
        view.findViewById(R.id.cancelText).setOnClickListener(v -> dismiss());
        return view;
    }
}

/*
 * Edits a subtitle's text look: border width, border colour, shadow colour and size. Each list
 * click marks the item in its adapter and sends a change event with a fixed code (24 border width,
 * 25 border colour, 26 shadow colour), passing the shared AppData item. The size seek bar feeds a
 * PublishSubject that is debounced for 200 ms and observed on the main thread, so applySize sends
 * code 30 only after the user pauses. newInstance stores the initial size, onCreate reads it, and
 * onCreateView builds the views from it.
 */
package com.dalmeren.subtitles.subviews;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.EditorDataLoader;
import com.dalmeren.data.AppData;
import com.dalmeren.subtitles.adapter.StyleAdapter2;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.R;
import com.dalmeren.util.LogUtils;
import com.dalmeren.view.HorizontalListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class SettingTextStyleFragment extends BaseFragment {

    /**
     * Initial text size from the arguments: 15 when the key is missing, 0 if the fragment has no
     * arguments at all.
     */
    int size;
    TextView sizeText;
    SeekBar sizeSeekBar;
    HorizontalListView borderWidthList;
    HorizontalListView borderColorList;
    HorizontalListView shadowColorList;

    public SettingTextStyleFragment() {
    }

    public static SettingTextStyleFragment newInstance(int size) {
        Bundle args = new Bundle();
        args.putInt("field", size);
        SettingTextStyleFragment fragment = new SettingTextStyleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        // Runs before any adapter below reads the AppData lists.
        new EditorDataLoader().loadAllIfNeeded();

        borderWidthList = view.findViewById(R.id.borderWidthListView);
        borderColorList = view.findViewById(R.id.borderColorListView);
        shadowColorList = view.findViewById(R.id.shadowColorListView);
        sizeText = view.findViewById(R.id.tv_size);
        sizeSeekBar = view.findViewById(R.id.size_seekbar);

        // Border width options come from AppData.titleStyles; activity is inherited from
        // BaseFragment.
        StyleAdapter2 borderAdapter = new StyleAdapter2(activity, AppData.titleStyles);
        borderWidthList.setAdapter(borderAdapter);
        borderWidthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem item = AppData.titleStyles.get(position);
                borderAdapter.selectPosition(position);
                sendSettingChangedEvent(24, item);
            }
        });

        // Border and shadow colors share AppData.baseColors but use separate adapters, so their
        // selections stay independent.
        StyleAdapter2 borderColorAdapter = new StyleAdapter2(activity, AppData.baseColors);
        borderColorAdapter.setColorMode(true);
        borderColorList.setAdapter(borderColorAdapter);
        borderColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem item = AppData.baseColors.get(position);
                borderColorAdapter.selectPosition(position);
                sendSettingChangedEvent(25, item);
            }
        });

        StyleAdapter2 shadowColorAdapter = new StyleAdapter2(activity, AppData.baseColors);
        shadowColorAdapter.setColorMode(true);
        shadowColorList.setAdapter(shadowColorAdapter);
        shadowColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem item = AppData.baseColors.get(position);
                shadowColorAdapter.selectPosition(position);
                sendSettingChangedEvent(26, item);
            }
        });

        // The initial progress is set before the change listener is attached, so restoring the
        // size emits no event. The label shows the unclamped size, e.g. 15 for the default.
        sizeSeekBar.setMax(100);
        sizeSeekBar.setProgress(size);
        sizeText.setText(getString(R.string.text_size_format, size));

        PublishSubject<Integer> subject = PublishSubject.create();
        // Debounce keeps only the last value of a burst: dragging through 20, 21, 22 within 200 ms
        // applies just 22. Debounce emits on a computation scheduler, so observing on the main
        // thread is needed because applySize touches sizeText. Errors go to LogUtils.logThrowable.
        subject.debounce(200, TimeUnit.MILLISECONDS).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe((Consumer<Integer>) integer -> {
                    applySize(integer);
                }, (Consumer<Throwable>) LogUtils::logThrowable);

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                subject.onNext(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            size = getArguments().getInt("field", 15);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews runs here, after onCreate, so size already holds the argument value.
        View inflate = inflater.inflate(R.layout.fragment_setting_text_style, null);
        initViews(inflate);
        return inflate;
    }

    private void applySize(Integer integer) {
        // Sizes below 5 are raised to 5, e.g. progress 2 both shows and sends 5; the value travels
        // as a string inside the new SettingItem.
        int value = Math.max(integer, 5);
        sizeText.setText(getString(R.string.text_size_format, value));
        sendSettingChangedEvent(30, new SettingItem(0, -1, "", String.valueOf(value)));
    }
}

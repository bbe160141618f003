/*
 * A button that records WAV audio on long press while a dialog shows elapsed time, volume level
 * and progress; it can also draw a progress bar over its background. A long press asks for storage
 * and microphone permission, deletes earlier takes, then starts the shared RecordManager and a 100
 * ms tick timer. Dismissing either dialog stops the recorder and timer. onRecordSaved keeps the
 * saved file only when finished is true, then reports the duration and paths to the listener.
 * setMaxRecordTime must be called first, since it sets the tick limit; with zero ticks the timer
 * emits nothing.
 */
package com.dalmeren.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.subtitles.subviews.RecordDialog;
import com.dalmeren.subtitles.subviews.RecordTooShortDialog;
import com.dalmeren.text.file.LocalFileManager;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.dalmeren.util.PermissionUtil;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AudioRecordButton extends AppCompatButton {
    /**
     * Milliseconds per timer tick, matching the 100 ms period hard-coded in startTimer.
     */
    private static final int TICK_DURATION = 100; // Interval of every tick duration
    private static final int STATUS_COUNTING = 1; // 开始计时
    private static final int STATUS_STARTED = 2; // 开始录制
    private static final int STATUS_FINISHED = 3; // 录制结束
    private GradientDrawable normalDrawable; //普通状态的Drawable
    private GradientDrawable progressDrawable; //加载进度条颜色Drawable
    private GradientDrawable progressBackDrawable;
    private OnRecordCompleteListener recordCompleteListener;
    private OnActionDownListener actionDownListener;
    private RecordDialog recordDialog; //录音弹窗
    private RecordTooShortDialog tooShortDialog; // 太短的录音弹窗
    private float cornerRadius = 0f;
    private float progressMargin = 0f;
    /**
     * Set once progress reaches maxProgress; after that onDraw stops drawing the bar and
     * setProgress is ignored.
     */
    private boolean progressFull;
    private int progress;
    private int minProgress = 0;
    private int maxProgress = 100;
    private BaseActivity activity;
    /**
     * Marks the current take as completed rather than abandoned; it is reset on every long press
     * and set only in onRecordFinished.
     */
    private boolean finished;
    private RecordManager recordManager;
    /**
     * Absolute paths of the takes that are kept; they are deleted and cleared before each new
     * recording and whenever a take ends unfinished.
     */
    private List<String> recordedFiles = new ArrayList<>();//录制文件集合
    /**
     * Holds one of the STATUS_ constants and is read on ACTION_UP to decide between finishing and
     * discarding.
     */
    private int state; //录制状态
    private Disposable timerDisposable;
    private int displaySeconds; // 要显示的秒数
    private int maxTicks; // 最大计时单位总次数
    private int pressDuration; //录制时长

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        // The cast throws ClassCastException unless the button is inflated in a BaseActivity,
        // which supplies permission checks and toasts.
        activity = (BaseActivity) context;
        recordDialog = new RecordDialog(context);
        tooShortDialog = new RecordTooShortDialog(context);
        initRecorder(context);
        setOnLongClickListener(this::onLongPress);
        recordDialog.setOnDismissListener(this::onRecordDialogDismiss);
        tooShortDialog.setOnDismissListener(this::onCancelDialogDismiss);
    }

    private void onRecordSaved(File wavFile) {
        recordedFiles.add(wavFile.getAbsolutePath());
        // An unfinished take (dragged out, or released too early) deletes this file along with any
        // others, leaving the list empty so the listener is not called.
        discardUnfinished();

        if (!CommUtil.isEmpty(recordedFiles) && recordCompleteListener != null) {
            recordCompleteListener.onRecordComplete(pressDuration, recordedFiles);
        }
    }

    private void discardUnfinished() {
        if (!finished) {
            deleteRecordedFiles();
        }
    }

    private void onRecordDialogDismiss(DialogInterface dialog) {
        recordManager.stop();
        stopTimer();
    }

    private void onCancelDialogDismiss(DialogInterface dialog) {
        recordManager.stop();
        stopTimer();
    }

    private boolean onLongPress(View v) {
        // A stale finished flag from the previous take must not keep the new recording.
        finished = false;
        startRecordingWithPermission();
        return false;
    }

    private void initRecorder(Context context) {

        recordManager = RecordManager.getInstance();
        // The listeners set below are on the RecordManager instance obtained from getInstance,
        // which stores files as WAV in a "temp" folder under the record path.
        recordManager.init(this.activity.getApplication(), true);
        recordManager.changeFormat(RecordConfig.RecordFormat.WAV);
        recordManager.changeRecordDir(LocalFileManager.createRecordPath(context) + "/temp");
        recordManager.setRecordResultListener(this::onRecordSaved);
        recordManager.setRecordSoundSizeListener(this::updateVolume);
    }

    /**
     * Only STATUS_COUNTING changes the label, formatting displaySeconds into the record_tip
     * string.
     */
    private void applyState(int state) {
        this.state = state;
        if (this.state == STATUS_COUNTING) {
            setText(String.format(activity.getString(R.string.record_tip), displaySeconds));
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        progressBackDrawable = new GradientDrawable();
        progressDrawable = new GradientDrawable();
        normalDrawable = new GradientDrawable();

        int defButtonColor = ContextCompat.getColor(context, R.color.color_red_FD4274);
        int defProgressColor = ContextCompat.getColor(context, R.color.white);
        int defProgressBackColor = ContextCompat.getColor(context, R.color.color_red_FD4274);

        // Reads the ProgressButton styleable attributes, falling back to the field defaults or the
        // colours above; the TypedArray is recycled even if a read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);
        try {
            //分别获取相关属性，以设置相关及的初始值
            progressMargin = a.getDimension(R.styleable.ProgressButton_progressMargin, progressMargin);
            cornerRadius = a.getDimension(R.styleable.ProgressButton_cornerRadius, cornerRadius);
            int buttonColor = a.getColor(R.styleable.ProgressButton_buttonColor, defButtonColor);
            normalDrawable.setColor(buttonColor);
            int progressBackColor = a.getColor(R.styleable.ProgressButton_progressBackColor, defProgressBackColor);
            progressBackDrawable.setColor(progressBackColor);
            int progressColor = a.getColor(R.styleable.ProgressButton_progressColor, defProgressColor);
            progressDrawable.setColor(progressColor);
            // An alpha of 90 out of 255 leaves the progress fill translucent over the background.
            progressDrawable.setAlpha(90);
            progress = a.getInteger(R.styleable.ProgressButton_progress, progress);
            minProgress = a.getInteger(R.styleable.ProgressButton_minProgress, minProgress);
            maxProgress = a.getInteger(R.styleable.ProgressButton_maxProgress, maxProgress);
        } finally {
            a.recycle();
        }
        //设置Shape属性
        normalDrawable.setCornerRadius(cornerRadius);
        progressBackDrawable.setCornerRadius(cornerRadius);
        setBackgroundDrawable(normalDrawable);
        progressFull = false;
    }

    /**
     * 当前按钮状态
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > minProgress && progress <= maxProgress && !progressFull) {
            // With minProgress 0, this is the measured width times progress/maxProgress; a width
            // of 300 at progress 50 of 100 gives 150. The bar is inset by progressMargin on every
            // side.
            float width = getMeasuredWidth() * ((float) (progress - minProgress) / maxProgress - minProgress);
            // The bar is never narrower than two corner radii.
            if (width < 2 * cornerRadius) {
                width = 2 * cornerRadius;
            }
            progressDrawable.setBounds((int) progressMargin, (int) progressMargin, (int) (width - progressMargin),
                    getMeasuredHeight() - (int) progressMargin);
            progressDrawable.draw(canvas);
            //当进度完成后，重置背景资源
            if (progress == maxProgress) {
                setBackgroundDrawable(normalDrawable);
                progressFull = true;
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Maps a decibel reading to a dialog level: 68 dB or less gives 3, and each further 3 dB adds
     * one, so 80 dB gives 3 + 12/3 = 7.
     */
    private int dbToLevel(int db) {
        db -= 68;
        if (db <= 0) {
            return 3;
        } else {
            return 3 + db / 3;
        }
    }

    private void updateVolume(int db) {
        int num = dbToLevel(db);
        recordDialog.setNum(num);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (actionDownListener != null) {
                    actionDownListener.onActionDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging outside the button while recording sets STATUS_FINISHED. On release
                // this dismisses the dialog without setting finished, so the take is deleted.
                if (recordManager.getState() == RecordHelper.RecordState.RECORDING) {
                    if (isOutOfBounds(x, y)) {
                        applyState(STATUS_FINISHED);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // 1000 ms is ten ticks. A release at or before that shows the too-short dialog,
                // whose dismissal stops the recorder, and finished stays false.
                if (pressDuration <= 1000) {
                    recordDialog.dismiss();
                    //弹出取消弹窗
                    tooShortDialog.show();
                    break;
                }
                if (state == STATUS_STARTED) {
                    //完成录制
                    onRecordFinished();
                } else if (state == STATUS_FINISHED) {
                    //重置
                    recordDialog.dismiss();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Horizontally there is no slack; vertically the finger may stray 50 pixels above or below
     * before the take is abandoned.
     */
    private boolean isOutOfBounds(int x, int y) {
        return x < 0 ||
                x > getWidth() ||
                y < -50 ||
                y > getHeight() + 50;
    }

    /**
     * Dismissing the dialog triggers onRecordDialogDismiss, which stops the recorder and timer;
     * finished makes onRecordSaved keep the file.
     */
    private void onRecordFinished() {
        recordDialog.dismiss();
        finished = true;
        activity.showToast(activity.getString(R.string.record_finish));
    }

    /**
     * Ticks run from 1 to maxTicks, so tick 25 means 2500 ms pressed. Reaching maxTicks ends the
     * take automatically, just as a normal release would.
     */
    private void onTimerTick(Long ticks) {
        updateProgressUi(ticks);
        pressDuration = (int) (ticks * TICK_DURATION);
        if (ticks >= maxTicks) {
            onRecordFinished();
        }
    }

    private void updateProgressUi(long ticks) {
        // Ten ticks make one second. The percentage truncates, so tick 85 of 370 shows 22.
        int seconds = (int) (ticks / 10);
        int percent = (int) (ticks * 1.0f / maxTicks * 100);
        recordDialog.setRecordTime(seconds + "s");
        recordDialog.setProgress(percent);
    }

    private void startTimer() {
        // intervalRange emits 1 through maxTicks, starting immediately, every 100 ms. Values are
        // observed on the main thread, so the dialog updates run on the UI thread.
        timerDisposable =
                Observable.intervalRange(1, maxTicks, 0, 100, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Consumer<Long>) this::onTimerTick);
    }

    private void stopTimer() {
        // Calling this twice does nothing the second time, which matters because both dialog
        // dismissals and the public stop methods call it.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    private void startRecordingWithPermission() {
        this.activity.checkNeedPermission(new PermissionUtil.PermissionCallBack() {
            @Override
            public void onSuccess() {
                // A previous timer is stopped and old takes are deleted before the new recording
                // starts, so each long press begins with an empty list.
                stopTimer();
                deleteRecordedFiles();
                startRecording();
                recordDialog.show();
                recordDialog.setTotalTime(displaySeconds);
                applyState(STATUS_STARTED);
            }

            @Override
            public void onFailed() {
                AudioRecordButton.this.activity.showToast(AudioRecordButton.this.activity.getString(R.string.toast_request_fail));
            }

            @Override
            public void onShouldShow() {
                AudioRecordButton.this.activity.showToast(AudioRecordButton.this.activity.getString(R.string.toast_request_permission_refuse));
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    private void deleteRecordedFiles() {
        for (int i = 0; i < recordedFiles.size(); i++) {
            CommUtil.deleteFile(recordedFiles.get(i));
        }
        recordedFiles.clear();
    }

    public void startRecording() {
        recordManager.start();
        startTimer();
    }

    /**
     * Unlike release, this also deletes the takes already kept.
     */
    public void cancelRecording() {
        recordManager.stop();
        stopTimer();
        deleteRecordedFiles();
    }

    /**
     * 界面销毁时停止录音和计时，已录好的文件保留
     */
    public void release() {
        recordManager.stop();
        stopTimer();
    }

    public void setMaxRecordTime(int maxSeconds) {
        // The shown total is the given seconds plus 7, counted as ten ticks per second: 30 becomes
        // 37 seconds and 370 ticks.
        displaySeconds = maxSeconds + 7; // 总时长为秒数
        maxTicks = displaySeconds * 10;
        applyState(STATUS_COUNTING);
    }

    public void setOnRecordCompleteListener(OnRecordCompleteListener recordCompleteListener) {
        this.recordCompleteListener = recordCompleteListener;
    }

    /**
     * Ignored once the bar has filled; otherwise it swaps in the progress background and redraws.
     */
    public void setProgress(int progress) {
        if (!progressFull) {
            this.progress = progress;
            setBackgroundDrawable(progressBackDrawable);
            invalidate();
        }
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    public void setOnActionDownListener(OnActionDownListener actionDownListener) {
        this.actionDownListener = actionDownListener;
    }

    public interface OnActionDownListener {
        /**
         * When ACTION_DOWN event occurred.
         */
        void onActionDown();
    }

    public interface OnRecordCompleteListener {
        /**
         * @param duration the duration of record audios
         * @param paths    the paths of record audios
         */
        void onRecordComplete(int duration, List<String> paths);
    }
}

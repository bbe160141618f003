/*
 * Runs one audio-to-text conversion screen. It checks the per-feature usage allowance, probes the
 * audio with MediaInfo, uploads it (converting to mp3 first unless it is already mp3 or m4a), then
 * polls the server for recognized lines and returns them to the caller as the activity result. A
 * ConvertTask runs on its own thread and reports back through the main-thread handler, whose 1001,
 * 1002 and 1003 messages show the progress dialog, finish, or show an error and finish. remoteUrl
 * and queryCount live on the activity, so a replacement task started from the keep-waiting dialog
 * polls the same upload once one has succeeded.
 */
package com.dalmeren.subtitles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.UsageLimiter;
import com.dalmeren.request.ApiClient;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.StringResult;
import com.dalmeren.subtitles.entity.LyricLine;
import com.dalmeren.subtitles.entity.VoiceConvertData;
import com.dalmeren.subtitles.entity.VoiceResult;
import com.dalmeren.text.voice.SubtitleAudio;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.dalmeren.util.LogUtils;
import com.lansosdk.videoeditor.AudioEditor;
import com.lansosdk.videoeditor.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;

public class AudioConvertTextActivity extends BaseActivity {
    private String audioPath;   // 音视频文件路径
    private String remoteUrl;   // 上传后返回的地址
    private String cutFlag;     // 是否切分
    private ConvertTask convertTask;
    /**
     * Counts polls scheduled since the upload or the last keep-waiting restart; scheduleQuery
     * increments it before comparing it with maxQueryCount, and the continue button resets it to
     * 0.
     */
    private int queryCount = 0;
    /**
     * Set when message 1001 is handled and used only for the elapsed-time log in
     * onConvertFinished.
     */
    private long startTime;

    private static int pollDelay = 3500;       // 轮训间隔
    /**
     * Static, so the value chosen by the last ConvertTask constructor carries over to later tasks
     * and later instances of this activity; a file under 3 seconds or over 10 minutes leaves it
     * unchanged.
     */
    private static int maxQueryCount = 6;      // 轮训最多次数

    /**
     * Created by the no-argument constructor while the activity is built on the main thread, so it
     * is bound to the main looper and lets worker-thread code touch dialogs and finish the
     * activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String errorMsg;
            switch (msg.what) {
                case 1001: // 开始转换
                    startTime = System.currentTimeMillis();
                    showProgressDialog(false, "音频识别转换中...");
                    break;
                case 1002: // 转换结束
                    dismissProgressDialog();
                    finish();
                    break;
                case 1003: // 转换出错
                    dismissProgressDialog();
                    errorMsg = (String) msg.obj;
                    // A null or empty error text closes the screen without any dialog.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        showTipAndFinish(errorMsg);
                    } else {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showVipPrompt() {
        // The same flag picks the tip text and decides whether the rating button is added, and it
        // is passed on so the close handler knows whether rating was offered.
        boolean isSubtraction = UsageLimiter.getInstance().isRatingRewardAvailable("textTranslate");
        String tips;
        if (isSubtraction) {
            tips = "【音频转换文字】功能5次免费试用已用完，参与星级评论后可继续本次制作，谢谢~";
        } else {
            tips = "【音频转换文字】功能5次免费试用已用完，请去充值成功VIP会员，在会员期限内可无限次使用所有功能~";
        }
        PromptDialog dialog = new PromptDialog(activity, tips,
                (d, isClick) -> handlePromptResult(isSubtraction, d, isClick));
        if (isSubtraction) {
            dialog.setNegativeButton("给个好评");
        }
        // With cancel disabled, back presses and outside touches cannot close the dialog, so it
        // ends only through the listener.
        dialog.setCancelable(false);
        dialog.setPositiveButton("购买会员").show();
    }

    /**
     * A true isClick posts NEED_PAY; otherwise the market opens only when a rating reward was
     * offered. The activity finishes in every case, since no conversion task was started.
     */
    private void handlePromptResult(boolean isSubtraction, Dialog d, boolean isClick) {
        d.dismiss();
        if (isClick) {
            sendEvent(MessageEvent.NEED_PAY);
        } else {
            if (isSubtraction) {    // 去评论
                openMarketForRating();
            }
        }
        finish();
    }

    /**
     * 后台繁忙，继续等待
     */
    private void showKeepWaitingPrompt() {
        // Stops a dialog from being attached to a finishing or destroyed activity, for example
        // after the user already abandoned or the result was delivered.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new PromptDialog(activity, "后台转换繁忙，是否继续等待？", new PromptDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean isCommit) {
                dialog.dismiss();
                if (isCommit) {
                    // The new task probes the file again; because remoteUrl is kept on the
                    // activity, its run() queries directly if an upload had succeeded, or uploads
                    // again if it had not.
                    convertTask = new ConvertTask(audioPath);
                    queryCount = 0;
                    new Thread(convertTask).start();
                } else {
                    handler.sendEmptyMessage(1002);
                }
            }
        }).setNegativeButton("放弃转换").setPositiveButton("继续等待").setTitle("提示").show();
    }

    /**
     * 跳转应用市场评论
     */
    private void openMarketForRating() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToMarket);
            // The ADD update runs only after startActivity returns; if no app handles the market
            // URI, the exception skips it and the toast is shown.
            UsageLimiter.getInstance().updateCount("textTranslate", UsageLimiter.UsageOperation.ADD, UsageLimiter.UsageOperation.NONE);
        } catch (Exception e) {
            Toast.makeText(activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resource ids turn off the exit transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void initViews() {
        audioPath = getIntent().getStringExtra("audio_path");
        // Sent to the server as the string "1" or "0" with every result query.
        cutFlag = getIntent().getBooleanExtra("isCut", false) ? "1" : "0";
        LogUtils.logError("weiyk", "转换文件路径：" + audioPath);
        if (TextUtils.isEmpty(audioPath)) {
            // The error goes through showErrorDelayed, so the dialog is shown from a handler
            // message after 200 ms rather than directly during view setup.
            showErrorDelayed("无效音频文件，请重新录制");
            return;
        }
        // When no use is left, no task is started; uses are only subtracted after a successful
        // conversion.
        if (UsageLimiter.getInstance().isAvailable("textTranslate")) {
            convertTask = new ConvertTask(audioPath);
            new Thread(convertTask).start();
        } else {
            showVipPrompt();
        }
    }

    @Override
    protected boolean showInStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_convert);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object msg) {

    }

    @Override
    protected void onDestroy() {
        // Removes every pending post and message, including the delayed poll runnables and the
        // delayed error message.
        handler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽物理返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        // 屏蔽物理菜单键
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showTipAndFinish(String tips) {
        new PromptDialog(activity, tips, new PromptDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                dialog.dismiss();
                // RESULT_OK is returned here with no data Intent, so callers must handle a null
                // data argument even on success codes.
                setResult(RESULT_OK);
                finish();
            }
        }).setSingleButton("确定").setTitle("提示").show();
    }

    private void showErrorDelayed(String error) {
        Message delayMsg = Message.obtain();
        delayMsg.what = 1003;
        delayMsg.obj = error;
        // Sending through the handler makes the dialog code run on the main thread even when this
        // is called from ConvertTask.run() on the worker thread; onDestroy removes it if still
        // pending.
        handler.sendMessageDelayed(delayMsg, 200);
    }

    class ConvertTask implements Runnable {
        private File audioFile;
        private int status = 0;      // 0正常 -1音频太短 -2音频太长 -3无法识别

        public ConvertTask(String audioPath) {
            audioFile = new File(audioPath);
            MediaInfo info = new MediaInfo(audioPath);
            if (info.prepare() && info.isHaveAudio()) {
                // The probed duration is multiplied by 1000 so the thresholds compare
                // milliseconds; for a 45 s file aDuration is 45000, which fails the 30000 check
                // and passes the 60000 check, so maxQueryCount becomes 15 and polling may wait
                // about 15 × 3500 ms before prompting.
                float aDuration = info.aDuration * 1000;
                if (aDuration < 3 * 1000) {
                    status = -1;
                } else if (aDuration < 30 * 1000) {// <30s
                    maxQueryCount = 10;
                } else if (aDuration < 60 * 1000) {  // <1min
                    maxQueryCount = 15;
                } else if (aDuration < 3 * 60 * 1000) {  // <3min
                    maxQueryCount = 20;
                } else if (aDuration < 5 * 60 * 1000) {  // <5min
                    maxQueryCount = 25;
                } else if (aDuration < 10 * 60 * 1000) {  // <10min
                    maxQueryCount = 30;
                } else {
                    status = -2;
                }
            } else {
                status = -3;
            }

            LogUtils.logError("weiyk", String.format("延迟查询次数：%s次，延迟：%s毫秒", maxQueryCount, pollDelay));
        }

        public void scheduleQuery(int delay) {
            // With maxQueryCount 10, calls 1 through 10 post a poll and call 11 shows the
            // keep-waiting prompt instead.
            queryCount++;
            if (queryCount > maxQueryCount) {
                // 弹窗确认是否继续
                showKeepWaitingPrompt();
            } else {
                // The runnable runs on the main looper, so every scheduled queryResult is issued
                // from the main thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryResult();
                    }
                }, delay);
            }
        }

        /**
         * 上传音频文件
         */
        public void uploadAudio() {
            String fileName = audioFile.getName();
            // The check ignores case, so a file such as rec.MP3 is uploaded as is while any other
            // extension is converted first.
            if (!fileName.toLowerCase().endsWith(".mp3") && !fileName.toLowerCase().endsWith(".m4a")) {
                long time = System.currentTimeMillis();
                AudioEditor audioEditor = new AudioEditor();
                String newAudioPath = audioEditor.executeConvertToMp3(audioFile.getAbsolutePath(), 16000);
                LogUtils.logError("weiyk", "文件格式转换:" + audioFile.getName() + "-->" + newAudioPath
                                                   + " 用时：" + (System.currentTimeMillis() - time));
                // The converted file replaces audioFile so the upload below sends the mp3 rather
                // than the original.
                audioFile = new File(newAudioPath);
            }
            LogUtils.logError("weiyk", "0----上传音频文件--->" + audioFile.getPath());
            ObservableDecorator.decorate(ApiClient.getInstance().uploadVoice(audioFile)).subscribe(new Subscriber<StringResult>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    onConvertFinished(false, null);
                }

                @Override
                public void onNext(StringResult result) {
                    if (result != null) {
                        String url = result.getData();
                        LogUtils.logError("weiyk", "1----上传视频结果--->" + url);
                        if (!TextUtils.isEmpty(url)) {
                            // Storing the URL on the activity is what lets a later ConvertTask
                            // skip the upload.
                            remoteUrl = url;
                            scheduleQuery(pollDelay);
                        } else {
                            onConvertFinished(false, null);
                        }
                    } else {
                        onConvertFinished(false, null);
                    }
                }
            });
        }

        @Override
        public void run() {
            // Status was fixed by the constructor, so a rejected file never reaches the upload or
            // the progress dialog.
            switch (status) {
                case -1:
                    showErrorDelayed("音频太短，无法转换，请调整后重新制作~");
                    break;
                case -2:
                    showErrorDelayed("音频太长，无法转换，请调整后重新制作~");
                    break;
                case -3:
                    showErrorDelayed("无法识别音频文件，请调整后重新制作~");
                    break;
                default:
                    handler.sendEmptyMessage(1001);
                    // On a restart this direct query is not counted in queryCount; only the
                    // following scheduled polls are.
                    if (TextUtils.isEmpty(remoteUrl)) {
                        uploadAudio();
                    } else { // 已经上传过文件，直接启动轮训
                        queryResult();
                    }
                    break;
            }
        }

        /**
         * 查询转换结果
         */
        public void queryResult() {
            LogUtils.logError("weiyk", "2----查询转换结果--->[" + queryCount + "]" + remoteUrl);
            ObservableDecorator.decorate(ApiClient.getInstance().getVoiceResult(remoteUrl, cutFlag)).subscribe(new Subscriber<VoiceResult>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    onConvertFinished(false, null);
                }

                @Override
                public void onNext(VoiceResult voiceResult) {
                    if (voiceResult != null) {
                        VoiceConvertData data = voiceResult.getData();
                        if (data != null && data.isFinished()) {
                            // A finished job with no lines ends the screen with a tip and
                            // RESULT_OK but no data.
                            if (CommUtil.isEmpty(data.getResult())) {
                                showTipAndFinish(getString(R.string.audio_convert_tips));
                            } else {
                                onConvertFinished(true, data.getResult());
                            }
                        } else {
                            // An unfinished job or missing data schedules the next poll, which may
                            // instead trigger the keep-waiting prompt once the count is exceeded.
                            scheduleQuery(pollDelay);
                        }
                    } else {
                        onConvertFinished(false, null);
                    }
                }
            });
        }

        /**
         * Failures from upload or query, including a null response, land here and offer the
         * keep-waiting prompt rather than closing the screen.
         */
        public void onConvertFinished(boolean isSuccess, List<LyricLine> words) {
            dismissProgressDialog();
            if (isSuccess) {
                LogUtils.logDebug("weiyk", "线上转换用时------>" + (System.currentTimeMillis() - startTime));
                if (words != null) {
                    // 扣减次数
                    UsageLimiter.getInstance().updateCount("textTranslate", UsageLimiter.UsageOperation.SUBTRACT, UsageLimiter.UsageOperation.NONE);
                    handler.sendEmptyMessage(1002);
                    Intent data = new Intent();
                    // The raw cast requires the list returned by getResult() to be an ArrayList at
                    // runtime.
                    data.putExtra("words", (ArrayList) words);
                    SubtitleAudio audioWords = new SubtitleAudio();
                    audioWords.list = words;
                    audioWords.audioPath = audioPath;
                    data.putExtra("audio_words", audioWords);
                    // setResult is called before finish so the caller receives the data; the
                    // queued 1002 message later calls finish again.
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else {
                // 弹窗保持继续等待
                showKeepWaitingPrompt();
            }
        }
    }

    public static void start(Activity activity, String path, boolean cut) {
        Intent intent = new Intent(activity, AudioConvertTextActivity.class);
        intent.putExtra("audio_path", path);
        intent.putExtra("isCut", cut);
        // Callers match request code 513 in onActivityResult and read the "words" and
        // "audio_words" extras.
        activity.startActivityForResult(intent, 513);
    }
}

/*
 * Runs the editing screen where the user restyles the subtitles and titles of one AV, changes
 * backgrounds, music and overlays, watches a live preview and finally renders a new video. The AV
 * read from the launching intent holds all editable state. Each change mutates it, rebuilds the
 * LineInfo lists through toLineInfo, then calls restartPreview, which hands those lists plus the
 * cached background, blend image, audio config and 3D video to the player and saves the AV to the
 * cache on a worker thread. Setting panels are swapped into menuContentLayout and report user
 * choices as numeric action codes through settingListener, timerListener or indicatorListener.
 * Back navigation closes open panels first, then offers to save a draft.
 */
package com.dalmeren.subtitles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.ResolutionDialog;
import com.dalmeren.data.AppData;
import com.dalmeren.data.Caption;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.logo.model.LogoElement;
import com.dalmeren.music.entity.LyricLine;
import com.dalmeren.music.entity.Music;
import com.dalmeren.music.entity.OpenAnimationConfig;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ApiClient;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.callback.ItemClickCallback;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.AVBackground;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.subtitles.entity.SubLetter;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.entity.TextFont;
import com.dalmeren.subtitles.entity.TextTranslate;
import com.dalmeren.subtitles.entity.TitleAnimation;
import com.dalmeren.subtitles.entity.TranslateRequest;
import com.dalmeren.subtitles.entity.TranslateResponse;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.subtitles.subviews.SettingColorView;
import com.dalmeren.subtitles.subviews.SettingEffectView;
import com.dalmeren.subtitles.subviews.SettingIndicatorView;
import com.dalmeren.subtitles.subviews.SettingKadianView;
import com.dalmeren.subtitles.subviews.SettingMusicView;
import com.dalmeren.subtitles.subviews.SettingOpenAnimationView;
import com.dalmeren.subtitles.subviews.SettingProgressBarView;
import com.dalmeren.subtitles.subviews.SettingScaleFragment;
import com.dalmeren.subtitles.subviews.SettingScaleView;
import com.dalmeren.subtitles.subviews.SettingTimerStyleView;
import com.dalmeren.subtitles.subviews.SettingTitleView;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.R;
import com.dalmeren.util.BitmapUtils;
import com.dalmeren.util.DisplayUtils;
import com.dalmeren.util.FileUtils;
import com.dalmeren.util.GsonUtils;
import com.dalmeren.util.HanziToPinyin;
import com.dalmeren.util.LogUtils;
import com.dalmeren.util.ResUtils;
import com.dalmeren.util.ScreenUtils;
import com.dalmeren.util.UID;
import com.dalmeren.view.VideoProgressBar;
import com.lansosdk.box.OnLanSongSDKCompletedListener;
import com.lansosdk.box.OnLanSongSDKErrorListener;
import com.lansosdk.box.OnLanSongSDKProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.valnero.animation.data.AudioConfig;
import com.valnero.animation.data.BitmapBackground;
import com.valnero.animation.data.ColorBackground;
import com.valnero.animation.data.EditInfo;
import com.valnero.animation.data.FilterBackground;
import com.valnero.animation.data.GifBackground;
import com.valnero.animation.data.IndicatorInfo;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.LogoInfo;
import com.valnero.animation.data.MvBackground;
import com.valnero.animation.data.RongTu;
import com.valnero.animation.data.TimeInfo;
import com.valnero.animation.data.Video3D;
import com.valnero.animation.data.VideoBackground;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.widget.DrawPadViewPlayer;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.functions.Action1;

/**
 * lineInfos is kept in the same order as av.getSubtitles(), and several methods index both with
 * one position, so any code that changes the subtitle list must rebuild lineInfos before the next
 * preview.
 */
public class VideoSubtitleEditActivity extends BaseActivity {

    private DrawPadViewPlayer player;
    private ViewGroup menuLayout;
    private VideoProgressBar progressBar;
    private LinearLayout bottomLayout;
    private LinearLayout menuContentLayout;
    private TextView kadianMenu, menuText, indicatorMenu;

    private SettingColorView colorSetting;
    private SettingEffectView effectSetting;
    private SettingBackgroundView backgroundSetting;
    private SettingMusicView musicSetting;
    private SettingScaleView scaleSetting;
    private SettingOpenAnimationView openAnimationSetting;
    private SettingTitleView titleSetting;
    private SettingKadianView kadianSetting;
    private SettingTimerStyleView timerStyleSetting;
    private SettingProgressBarView progressBarSetting;
    private SettingIndicatorView indicatorSetting;

    /**
     * These three flags are checked by onBackPressed in this order, so a back press closes the
     * settings menu first, then the title panel, then the kadian panel, and only then asks about
     * saving.
     */
    private boolean menuOpen = false;
    private boolean titleOpen = false;
    private boolean kadianOpen = false;

    /**
     * Replaced wholesale when request code 1 returns an edited AV; every helper reads this field
     * rather than keeping its own reference, so they all see the replacement.
     */
    private AV av;

    /**
     * Rebuilt by refreshLineInfos in subtitle order; removeSubtitle and the caption-drag listener
     * depend on position i here matching position i in av.getSubtitles().
     */
    private ArrayList<LineInfo> lineInfos = new ArrayList<>(); //文字列表
    /**
     * The same list instance is given to player.setTitles and restartVideo, so
     * refreshTitleLineInfos clears and refills it instead of allocating a new one.
     */
    private ArrayList<LineInfo> titleLineInfos = new ArrayList<>(); //标题列表

    /**
     * Stays 0 until initViews copies av.getScaleRatio(); action 42 updates both this field and the
     * AV so the preview and the saved draft agree.
     */
    private float scaleRatio = 0.0f;

    /**
     * Created with the thread that builds the activity, so the runnable posted by updateTitle
     * executes on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Used here only by buildVideoBackground, to pull the video track out of an MV background
     * file.
     */
    private VideoEditor videoEditor = new VideoEditor();


    /**
     * 启动入口
     *
     * @param activity
     * @param av
     * @param isDraft
     */
    @Keep
    public static void start(Activity activity, AV av, boolean isDraft) {
        // The AV travels as a Serializable extra; isDraft is read again on back navigation to
        // decide whether the AV's root folder may be deleted when the user declines to save.
        Intent intent = new Intent(activity, VideoSubtitleEditActivity.class);
        intent.putExtra("av", av);
        intent.putExtra("isDraft", isDraft);
        activity.startActivity(intent);
    }

    /**
     * 带歌词启动
     *
     * @param activity 调用的activity
     * @param av       AV
     * @param lrcs     歌词的ArrayList<LyricLine>
     */
    @Keep
    public static void start(Activity activity, AV av, ArrayList<LyricLine> lrcs) {
        // Lyrics passed here are consumed in initViews, which rebases their times so the first
        // lyric starts at 0 and discards any existing subtitles.
        Intent intent = new Intent(activity, VideoSubtitleEditActivity.class);
        intent.putExtra("av", av);
        intent.putExtra("lrcs", lrcs);
        intent.putExtra("isDraft", false);
        activity.startActivity(intent);
    }


    /**
     * Probes the media first; when MediaInfo.prepare() fails nothing is launched and no error is
     * shown. Type 4 treats the file as audio, takes the audio duration and uses the default music
     * background folder as the 3D background path; any other type takes the video duration.
     * Durations come in seconds, so 12.5 s becomes 12500 ms.
     */
    @Keep
    public static void start(Activity activity, String videoPath, long startMs, String subtitleText, int type) {
        MediaInfo info = new MediaInfo(videoPath);
        if (info.prepare()) {
            AV av = new AV();
            if (type == 4) {
                av.setType(type);
                av.setAudioPath(videoPath);
                av.setDuration((long) (info.aDuration * 1000));
                av.setGif3dPath(FileManager.get().getDefaultMusicVideoBgPath());
            } else {
                av.setType(type);
                av.setVideoPath(videoPath);
                av.setDuration((long) (info.vDuration * 1000));
            }

            // Subtitles are generated from the lyric text with times shifted by startMs and cut at
            // the duration just computed.
            av.getSubtitles().addAll(buildSubtitles(subtitleText, startMs, av.getDuration()));

            Intent intent = new Intent(activity, VideoSubtitleEditActivity.class);
            intent.putExtra("av", av);
            intent.putExtra("isDraft", false);
            activity.startActivity(intent);
        }
    }

    /**
     * 从歌词生成字幕（不包括译文）
     *
     * @param lyric        歌词
     * @param startPosMs   截取的起始位置
     * @param durationMs   视频总时长
     * @return 字幕列表
     */
    public static List<Subtitle> buildSubtitles(String lyric, long startPosMs, long durationMs) {
        // Splitting on "[" removes the bracket from every piece, so each piece gets it back before
        // LyricLine.parseLine; pieces that yield null or an empty list contribute nothing. Empty
        // or null lyric text returns an empty list rather than null.
        List<Subtitle> lines = new ArrayList<>();
        if (!TextUtils.isEmpty(lyric)) {
            ArrayList<LyricLine> lyricLines = new ArrayList<>();
            String[] splits = lyric.split("\\[");
            for (String s : splits) {
                List<LyricLine> parts = LyricLine.parseLine("[" + s);
                if (parts != null && !parts.isEmpty()) {
                    lyricLines.addAll(parts);
                }
            }
            if (!lyricLines.isEmpty()) {
                for (int i = 0; i < lyricLines.size(); i++) {
                    LyricLine lyricLine = lyricLines.get(i);
                    Subtitle line = new Subtitle();
                    line.setText(lyricLine.content);
                    // Times are shifted by startPosMs. Lines that land at or past durationMs are
                    // dropped; negative times are kept.
                    long time = lyricLine.timeMs - startPosMs;
                    if (time < durationMs) {
                        line.setStartTimeMs(time);
                        if (i < lyricLines.size() - 1) {
                            // Each line ends where the next parsed lyric starts, capped at the
                            // duration. With startPosMs 10000, durationMs 4000 and lyrics at 12000
                            // and 15000: the first line spans 2000 to min(5000, 4000) = 4000, and
                            // the second (5000) is dropped because it is not below 4000.
                            line.setEndTimeMs(Math.min(lyricLines.get(i + 1).timeMs - startPosMs, durationMs));
                        } else {
                            line.setEndTimeMs(durationMs);
                        }
                        lines.add(line);
                    }
                }
            }
        }
        return lines;
    }

    /**
     * Builds the title bar, wires every menu button and player callback, reads the AV (and
     * optional lyrics) from the intent, creates the title and kadian panels, builds backgrounds
     * and audio config, and schedules the first preview.
     */
    @Override
    protected void initViews() {
        setTitleBar("视频编辑", this::onTitleBarBack)
                .setRightText("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ResolutionDialog(VideoSubtitleEditActivity.this, new Action1<Integer>() {
                            @Override
                            public void call(Integer resolution) {
                                // The progress dialog is shown before composing starts so that the
                                // progress callbacks in startCompose only need to update its text.
                                showProgressDialog(false, "视频合成中，进度0%");
                                startCompose(resolution);
                                progressBar.pause();
                            }
                        }).show();
                    }
                })
                .setRightText2("开屏动画", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMenuPanel(7);
                    }
                })
                .setRightText2Color(getResources().getColor(R.color.colorAccent))
                .setLeftText1("比例", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMenuPanel(6);
                    }
                })
                .setLeftText1Color(getResources().getColor(R.color.colorAccent))
        ;

        player = findViewById(R.id.drawpadview_player);
        menuLayout = findViewById(R.id.menuLayout);
        progressBar = findViewById(R.id.videoFrameProgressbar);
        bottomLayout = findViewById(R.id.bottomLayout);
        menuContentLayout = findViewById(R.id.menuContentLayout);
        kadianMenu = findViewById(R.id.menuKadian);
        menuText = findViewById(R.id.menuText);

        // Every menu child gets 2/11 of the screen width, using integer math; on a 1080 px screen
        // that is 2160 / 11 = 196 px.
        int count = menuLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = menuLayout.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth(this) * 2 / 11;
            v.setLayoutParams(params);
        }

        findViewById(R.id.menuText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full subtitle editor with the current AV; onActivityResult treats
                // request code 1 as the result carrying an edited AV.
                SubtitleEditActivity.launch(
                        activity,
                        av,
                        1
                );
            }
        });

        findViewById(R.id.menuKadian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false selects the kadian panel in showTitlePanel rather than the title panel.
                showTitlePanel(false);
            }
        });

        findViewById(R.id.menuColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenuPanel(1);
            }
        });

        findViewById(R.id.menuEffect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenuPanel(2);
            }
        });

        findViewById(R.id.menuBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenuPanel(3);
            }
        });

        findViewById(R.id.menuMusic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenuPanel(4);
            }
        });

        findViewById(R.id.menuTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing null makes showTitle create and append a new placeholder title instead
                // of editing an existing one.
                showTitleEditor(null);
            }
        });

        findViewById(R.id.menuProgressBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenuPanel(9);
            }
        });

        indicatorMenu = findViewById(R.id.menuIndicator);
        indicatorMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The config is reset on each tap. If the player already holds an indicator, it
                // becomes selectedEditInfo and the panel is preloaded from it, converting
                // microsecond times to milliseconds (e.g. 2500000 us becomes 2500 ms); otherwise
                // the panel opens with a null config and its confirm action adds a new indicator.
                indicatorConfig = null;
                IndicatorInfo info = findIndicatorInfo();
                if (info != null) {
                    selectedEditInfo = info;
                    indicatorConfig = new SettingIndicatorView.IndicatorConfig();
                    indicatorConfig.setCount(info.getIndicatorCount());
                    indicatorConfig.setShapeType(info.getShapeType());
                    indicatorConfig.setBeginTime(info.getBeginTimeUs() / 1000);
                    indicatorConfig.setEndTime(info.getEndTimeUs() / 1000);
                }
                showMenuPanel(10);
            }
        });

        // Everything below assumes this AV is present; all later edits mutate this object.
        av = (AV) this.getIntent().getSerializableExtra("av");

        ArrayList<LyricLine> lyricLines = (ArrayList<LyricLine>) this.getIntent().getSerializableExtra("lrcs");
        if (lyricLines != null && !lyricLines.isEmpty()) {
            av.getSubtitles().clear();
            // startPosUs holds the first lyric's timeMs, so times are rebased to start at 0. With
            // lyrics at 30000 and 33500 and a 3000 ms AV, the first line spans 0 to min(3500,
            // 3000) = 3000 and the second (3500) is dropped. Every line also gets the same fixed
            // bold style, colors, border width 1 and size 10.
            long startPosUs = lyricLines.get(0).timeMs;
            for (int i = 0; i < lyricLines.size(); i++) {
                LyricLine lyricLine = lyricLines.get(i);
                Subtitle line = new Subtitle();
                line.setText(lyricLine.content);
                line.setBold(true);
                line.setColor("#FEE231");
                line.setBorderColor("#000000");
                line.setBorderWidth(1);
                line.setSize(10);
                long time = lyricLine.timeMs - startPosUs;
                if (time < av.getDuration()) {
                    line.setStartTimeMs(time);
                    if (i < lyricLines.size() - 1) {
                        line.setEndTimeMs(Math.min(lyricLines.get(i + 1).timeMs - startPosUs, av.getDuration()));
                    } else {
                        line.setEndTimeMs(av.getDuration());
                    }
                    av.getSubtitles().add(line);
                }
            }
        }

        LogUtils.logError("weiyk", "编辑视频AV:" + av.toString());
        if (av != null) {
            // Type 2 exposes the kadian menu; type 4 exposes the indicator menu, relabels the text
            // menu, loads the 3D background folder and shows the timer. For a fresh (non-draft) AV
            // the folder's image is also applied as the image background; a draft keeps the
            // background it already stored.
            if (av.getType() == 2) {
                kadianMenu.setVisibility(View.VISIBLE);
            } else if (av.getType() == 4) {
                indicatorMenu.setVisibility(View.VISIBLE);
                menuText.setText("歌词");
                load3dBackground(av.getGif3dPath(), !this.getIntent().getBooleanExtra("isDraft", false));
                player.showTimer(true);
            }
        }

        // Progress may be reported from a non-UI thread, so the progress bar and kadian panel are
        // updated through runOnUiThread.
        player.setPreviewListener(new DrawPadViewPlayer.PreviewListener() {
            @Override
            public void onProgress(final float positionSeconds, final float durationSeconds) {
                VideoSubtitleEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.seekToSeconds(positionSeconds);
                        if (kadianSetting != null) {
                            kadianSetting.setOffsetSeconds(positionSeconds, durationSeconds);
                        }
                    }
                });
            }
        });

        // Runs once the media is ready: the video area gets a larger bottom margin (185 dp instead
        // of 140 dp) when there are subtitles, and the progress bar shows its caption track only
        // in that case.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                View v = findViewById(R.id.videoLayout);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                if (av.getSubtitles() != null && av.getSubtitles().size() > 0) {
                    params.bottomMargin = ScreenUtils.dpToPx(VideoSubtitleEditActivity.this, 185);
                } else {
                    params.bottomMargin = ScreenUtils.dpToPx(VideoSubtitleEditActivity.this, 140);
                }
                v.setLayoutParams(params);

                if (av.getSubtitles() == null || av.getSubtitles().size() == 0) {
                    progressBar.setCaptionsVisible(false);
                } else {
                    progressBar.setCaptionsVisible(true);
                }
                progressBar.setMedia(player, av.getVideoPath(), av.getAudioPath());
                // Called after captions are dragged on the progress bar. Each caption is stored
                // under its id and under id + "_f", so a translated copy made by applyForeignLines
                // finds its original's caption and takes the same timing.
                progressBar.setCaptions(av.getSubtitles(), new VideoProgressBar.CaptionsListener() {
                    @Override
                    public void onCaptionsChanged(ArrayList<Caption> captions) {
                        HashMap<String, Caption> captionMap = new HashMap<>();
                        for (int i = 0; i < captions.size(); i++) {
                            Caption c = captions.get(i);
                            captionMap.put(c.getId(), c);
                            captionMap.put(c.getId() + "_f", c);
                        }

                        //同步时间
                        for (int i = 0; i < lineInfos.size(); i++) {
                            LineInfo lineInfo = lineInfos.get(i);
                            String id = lineInfo.getId();

                            Caption caption = null;
                            if (captionMap.containsKey(id)) {
                                caption = captionMap.get(id);
                            }
                            if (caption != null) {
                                if (TextUtils.equals(id, lineInfo.getId())) {
                                    lineInfo.setBeginTime(caption.getStartTimeMs());
                                    lineInfo.setDuration(caption.getEndTimeMs() - caption.getStartTimeMs());
                                }

                                // Reads the subtitle at the same position i as the LineInfo,
                                // relying on both lists having been built in the same order; the
                                // id check keeps a mismatched entry from being overwritten.
                                Subtitle line = av.getSubtitles().get(i);
                                if (TextUtils.equals(id, line.getId())) {
                                    line.setStartTimeMs(caption.getStartTimeMs());
                                    line.setEndTimeMs(caption.getEndTimeMs());
                                }
                            }
                        }
                        // The player redraws captions in place here; the preview is not restarted.
                        player.refreshCaption();
                    }
                });
            }
        });

        // At the end of playback the player rewinds and the progress bar shows the play icon, so
        // the preview waits for the user instead of looping.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.restart();
                progressBar.showPlayIcon();
            }
        });

        player.setPlayerController(progressBar);
        // Titles are edited in place through the title panel after titleIndex is set; subtitles
        // open TextEditActivity2, whose result comes back under request code 4098.
        player.setEditListener(new DrawPadViewPlayer.EditListener() {
            @Override
            public void onEdit(String id, boolean isTitle) {
                if (isTitle) {
                    titleIndex = indexOfTitle(id);
                    if (titleIndex >= 0 && titleIndex < av.getTitles().size()) {
                        showTitleEditor(av.getTitles().get(titleIndex));
                    }
                } else {
                    Subtitle line = findSubtitleById(id);
                    if (line != null) {
                        TextEditActivity2.startForResult(activity, line, 4098);
                    }
                }
            }

            // A timer selection opens panel 8; an indicator selection copies its settings into
            // indicatorConfig (microseconds to milliseconds) and opens panel 10, where action 50
            // then edits the selected indicator.
            @Override
            public void onEdit(EditInfo editInfo) {
                selectedEditInfo = editInfo;
                if (selectedEditInfo instanceof TimeInfo) {
                    showMenuPanel(8);
                } else if (selectedEditInfo instanceof IndicatorInfo) {
                    indicatorConfig = new SettingIndicatorView.IndicatorConfig();
                    indicatorConfig.setCount(((IndicatorInfo) selectedEditInfo).getIndicatorCount());
                    indicatorConfig.setShapeType(((IndicatorInfo) selectedEditInfo).getShapeType());
                    indicatorConfig.setBeginTime(((IndicatorInfo) selectedEditInfo).getBeginTimeUs() / 1000);
                    indicatorConfig.setEndTime(((IndicatorInfo) selectedEditInfo).getEndTimeUs() / 1000);
                    showMenuPanel(10);
                }
            }

            // Titles are removed immediately after the title panel closes; subtitles need
            // confirmation in a dialog first.
            @Override
            public void onDelete(String id, boolean isTitle) {
                if (isTitle) {
                    hideTitlePanel(true);
                    removeTitleById(id);
                } else {
                    new PromptDialog(VideoSubtitleEditActivity.this, "确定删除吗？", (dialog, isConfirm) -> {
                        dialog.dismiss();
                        if (isConfirm) {
                            Subtitle line = findSubtitleById(id);
                            if (line != null) {
                                removeSubtitle(line);
                            }
                        }
                    }).show();
                }
            }

            // Removal of a timer or indicator also goes through a confirmation dialog and is
            // skipped if the player is gone.
            @Override
            public void onDeleteEditInfo(EditInfo editInfo) {
                new PromptDialog(VideoSubtitleEditActivity.this, "确定删除吗？", (dialog, isConfirm) -> {
                    dialog.dismiss();
                    if (isConfirm && player != null) {
                        player.removeEditInfo(editInfo);
                    }
                }).show();
            }
        });

        // Before dispatching, the chosen menu index is stored in av.getUiMenuMap() under the
        // item's menu name, so panels created later from that map can restore the selection. The
        // action code then decides which apply method runs; codes not listed are ignored.
        settingListener = new ItemClickCallback() {
            @Override
            public void onItemClick(int action, Object obj) {
                LogUtils.logError("weiyk", "SettingChangedListener=>action:" + action);
                if (obj instanceof SettingItem) {
                    SettingItem item = (SettingItem) obj;
                    av.getUiMenuMap().put(item.menuName, item.menuIndex);
                } else if (obj instanceof TextFont) {
                    TextFont font = (TextFont) obj;
                    av.getUiMenuMap().put(font.menuName, String.valueOf(font.menuIndex));
                }

                switch (action) {
                    // Value is a comma-separated color pair; applyColorGradient ignores anything
                    // that is not exactly two colors.
                    case 3: //字幕渐变
                        SettingItem gradientItem = (SettingItem) obj;
                        applyColorGradient(gradientItem.getValue());
                        break;
                    case 4: //字幕背景模板
                        SettingItem settingItem = (SettingItem) obj;
                        applyMask(settingItem.getValue());
                        break;
                    case 1: //字幕色
                        SettingItem colorItem = (SettingItem) obj;
                        applySolidColors(colorItem.getValue());
                        break;
                    // Font type 0 carries a ready path; type 1 asks the user for a file, and
                    // request code 2 routes the picked font to the subtitles in onFontPicked.
                    case 2: //字体设置
                        TextFont font = (TextFont) obj;
                        if (font.getType() == 0) {
                            applyTypeface(font.getPath());
                        } else if (font.getType() == 1) {
                            pickFontFile(2);
                        }
                        break;
                    // Background actions rebuild only the background object and call
                    // restartPreview without rebuilding lineInfos, since the subtitles themselves
                    // are unchanged.
                    case 7: //颜色背景
                        SettingItem backgroundItem = (SettingItem) obj;
                        applyBackgroundValue(1, backgroundItem.getValue());
                        restartPreview(false);
                        break;
                    case 8: //图片背景
                        SettingItem imageItem = (SettingItem) obj;
                        applyBackgroundValue(2, imageItem.getValue());
                        restartPreview(false);
                        break;
                    case 9: //图片背景
                        SettingItem hotImageItem = (SettingItem) obj;
                        applyBackgroundValue(2, hotImageItem.getValue());
                        restartPreview(false);
                        break;
                    case 10: //GIF背景
                        SettingItem gifItem = (SettingItem) obj;
                        applyBackgroundValue(4, gifItem.getValue());
                        restartPreview(false);
                        break;
                    // Type 3 is stored as a separate blend background, so it can coexist with the
                    // main background set by the other codes.
                    case 11: //融图背景
                        SettingItem dissolveItem = (SettingItem) obj;
                        applyBackgroundValue(3, dissolveItem.getValue());
                        restartPreview(false);
                        break;
                    case 12: //GIF背景
                        SettingItem gif3dItem = (SettingItem) obj;
                        applyBackgroundValue(4, gif3dItem.getValue());
                        restartPreview(false);
                        break;
                    case 15: //卡拉OK设置
                        SettingItem karaokeItem = (SettingItem) obj;
                        applyKaraoke(karaokeItem.getAction(), karaokeItem.getValue());
                        break;
                    // An empty value removes translations; item id 21 produces pinyin locally; any
                    // other value is sent as the target language code to the translation service.
                    case 16: //翻译
                        SettingItem languageItem = (SettingItem) obj;
                        if (TextUtils.isEmpty(languageItem.getValue())) {
                            applyForeignLines("");
                        } else {
                            if (languageItem.getId() == 21) {
                                applyPinyin(joinSubtitleText());
                            } else {
                                translateSubtitles(languageItem.getValue(), joinSubtitleText());
                            }
                        }
                        break;
                    case 17: //文字特效
                        SettingItem textEffectItem = (SettingItem) obj;
                        applyTextEffectMode(Integer.parseInt(textEffectItem.getValue()));
                        break;
                    case 18: //字符特效
                        SettingItem emojiItem = (SettingItem) obj;
                        applyEmojiEffect(emojiItem.getValue());
                        break;
                    case 19: //字体特效
                        SettingItem styleItem = (SettingItem) obj;
                        applySubtitleStyle(Integer.parseInt(styleItem.getValue()), styleItem.isSelected());
                        break;
                    // MV and filter backgrounds restart with applyLine true, unlike the other
                    // background codes.
                    case 22: //MV背景
                        backgroundItem = (SettingItem) obj;
                        applyBackgroundValue(5, backgroundItem.getValue());
                        restartPreview(true);
                        break;
                    case 41: //滤镜背景
                        SettingItem filterItem = (SettingItem) obj;
                        applyBackgroundValue(6, filterItem.getValue());
                        restartPreview(true);
                        break;
                    // Codes 23 to 30 edit the title at titleIndex and do nothing when that index
                    // is out of range, e.g. after the title was deleted.
                    case 23: //标题模板
                        settingItem = (SettingItem) obj;
                        if (titleIndex >= 0 && titleIndex < av.getTitles().size()) {
                            av.getTitles().get(titleIndex).setTitleTemplateId(settingItem.getValue());
                            refreshTitles();
                        }
                        break;
                    case 24: //描边大小
                        settingItem = (SettingItem) obj;
                        if (titleIndex >= 0 && titleIndex < av.getTitles().size()) {
                            av.getTitles().get(titleIndex).setBorderWidth(Integer.parseInt(settingItem.getValue()));
                            refreshTitles();
                        }
                        break;
                    case 25: //描边颜色
                        settingItem = (SettingItem) obj;
                        if (titleIndex >= 0 && titleIndex < av.getTitles().size()) {
                            av.getTitles().get(titleIndex).setBorderColor(settingItem.getValue());
                            refreshTitles();
                        }
                        break;
                    case 26: //阴影
                        settingItem = (SettingItem) obj;
                        if (titleIndex >= 0 && titleIndex < av.getTitles().size()) {
                            // The clear action sets radius 0; any other action uses radius 5 with
                            // the chosen shadow color.
                            av.getTitles().get(titleIndex).setShadowRadius(settingItem.getAction() == SettingItem.ACTION_CLEAR ? 0 : 5);
                            av.getTitles().get(titleIndex).setShadowColor(settingItem.getValue());
                            refreshTitles();
                        }
                        break;
                    case 27: //标题颜色
                        settingItem = (SettingItem) obj;
                        if (titleIndex >= 0 && titleIndex < av.getTitles().size()) {
                            av.getTitles().get(titleIndex).setGradient(false);
                            av.getTitles().get(titleIndex).setColor(settingItem.getValue());
                            refreshTitles();
                        }
                        break;
                    case 28: //标题渐变
                        settingItem = (SettingItem) obj;
                        if (titleIndex >= 0 && titleIndex < av.getTitles().size()) {
                            String[] parts = settingItem.getValue().split(",");
                            av.getTitles().get(titleIndex).setGradient(true);
                            av.getTitles().get(titleIndex).setGradientColors(parts);
                            refreshTitles();
                        }
                        break;
                    case 29: //标题字体
                        TextFont titleFont = (TextFont) obj;
                        if (titleFont.getType() == 0) {
                            applyTitleTypeface(titleFont.getPath());
                        } else if (titleFont.getType() == 1) {
                            pickFontFile(3);
                        }
                        break;
                    case 30: //标题大小
                        settingItem = (SettingItem) obj;
                        // An empty size value is skipped, so parseInt never sees an empty string
                        // here.
                        if (titleIndex >= 0 && titleIndex < av.getTitles().size() && !TextUtils.isEmpty(settingItem.getValue())) {
                            int size = Integer.parseInt(settingItem.getValue());
                            av.getTitles().get(titleIndex).setSize(size);
                            refreshTitles();
                        }
                        break;
                    case 34: //花式字幕

                        settingItem = (SettingItem) obj;
                        applyFancyStyle(settingItem);

                        break;
                    case 35: //音乐
                        // The music panel sends a Bundle with "volume" and "music"; a null bundle
                        // changes nothing.
                        Bundle musicBundle = (Bundle) obj;
                        if (musicBundle != null) {
                            float volume = musicBundle.getFloat("volume");
                            Music m = (Music) musicBundle.getSerializable("music");
                            applyMusic(volume, m);
                        }

                        break;
                    case 100:
                        hideMenu();
                        break;
                    case 101: //标题编辑
                        // When the soft keyboard is open, the first confirm only hides it and
                        // leaves the panel open; the next confirm closes the panel and applies the
                        // bundle through updateTitle.
                        if (DisplayUtils.isSoftInputShown(activity)) {
                            DisplayUtils.hideSoftInput(activity);
                            break;
                        }
                        hideTitlePanel(true);
                        Bundle titleBundle = (Bundle) obj;
                        if (titleBundle != null) {
                            String content = titleBundle.getString("content");
                            long start = titleBundle.getLong("start");
                            long end = titleBundle.getLong("end");
                            int alignIndex = titleBundle.getInt("caption_align_index");
                            float wordMargin = titleBundle.getFloat("caption_word_margin", 0);
                            TitleAnimation titleAnimation = (TitleAnimation) titleBundle.getSerializable("titleAnimation");
                            updateTitle(content, start, end, titleAnimation, alignIndex, wordMargin);
                        }

                        break;
                    case 45:
                        SettingItem emojiSizeItem = (SettingItem) obj;
                        applyEmojiIconSize(Integer.parseInt(emojiSizeItem.getValue()));
                        break;
                    // Loads the chosen 3D folder with del3d true, so its image also becomes the
                    // image background, and stores the path on the AV for drafts.
                    case 46:
                        SettingItem surroundItem = (SettingItem) obj;
                        LogUtils.logError("weiyk", "3D环绕设置：" + surroundItem.getValue());
                        load3dBackground(surroundItem.getValue(), true);
                        av.setGif3dPath(surroundItem.getValue());
                        restartPreview(true);
                        break;
                    case 47:
                        SettingItem alignItem = (SettingItem) obj;
                        int size = Integer.parseInt(alignItem.getValue());
                        av.setCaptionAlignIndex(size);
                        restartPreview(false);
                        break;
                    // Word margin is pushed straight to the player without restarting the preview.
                    case 48:
                        SettingItem marginItem = (SettingItem) obj;
                        float margin = Float.parseFloat(marginItem.getValue());
                        av.setWordMargin(margin);
                        player.setWordMargin(margin);
                        break;
                    // Opening-animation changes update both the working copy used by
                    // restartPreview and the AV that is saved.
                    case 43:
                        SettingItem animationStyleItem = (SettingItem) obj;
                        int style = Integer.parseInt(animationStyleItem.getValue());
                        openAnimation.setOpenAnimationStyle(style);
                        av.setOpenAnimationStyle(style);
                        restartPreview(true);
                        break;
                    case 44:
                        SettingItem animationDurationItem = (SettingItem) obj;
                        float end = Float.parseFloat(animationDurationItem.getValue());
                        openAnimation.setOpenAnimationDuration(end);
                        av.setOpenAnimationDuration(end);
                        restartPreview(true);
                        break;
                    // The progress bar is added to the player directly, without restarting the
                    // preview.
                    case 49:
                        SettingItem progressBarItem = (SettingItem) obj;
                        int barId = Integer.parseInt(progressBarItem.getValue());
                        if (player != null) {
                            player.addProgressBar(VideoSubtitleEditActivity.this, barId);
                        }
                        break;
                    // The index from the ratio panel is turned into a ratio by
                    // SettingScaleFragment.ratioForIndex and saved on the AV.
                    case 42:
                        settingItem = (SettingItem) obj;
                        int idx = Integer.parseInt(settingItem.getValue());
                        scaleRatio = SettingScaleFragment.ratioForIndex(idx);
                        av.setScaleRatio(scaleRatio);
                        restartPreview(true);
                        break;
                }
            }
        };

        // The title panel gets the AV duration as its time range; the kadian panel gets the video
        // path, subtitles and duration, and the first subtitle's text is passed as the song.
        titleSetting = new SettingTitleView(this, av.getDuration(), settingListener);
        kadianSetting = new SettingKadianView(this);
        kadianSetting.setVideoPath(av.getVideoPath());
        kadianSetting.setData(av.getSubtitles());
        kadianSetting.setDuration((int) av.getDuration());
        kadianSetting.setOffsetSeconds(0, av.getDuration());
        if (av.getSubtitles() != null && !av.getSubtitles().isEmpty()) {
            kadianSetting.setSong(av.getSubtitles().get(0).getText());
        }
        // offset is the gap between the picked start and the first subtitle's start; with a first
        // start of 2000 ms and beginMs 5000, each line receives setTimeOffset(3000). lineInfos is
        // rebuilt afterwards because the times changed.
        kadianSetting.setKadianListener(new SettingKadianView.KadianListener() {
            @Override
            public void onBeginPicked(long beginMs) {
                hideTitlePanel(false);
                if (av.getSubtitles() != null && !av.getSubtitles().isEmpty()) {
                    long offset = beginMs - av.getSubtitles().get(0).getStartTimeMs();
                    for (Subtitle line : av.getSubtitles()) {
                        line.setTimeOffset(offset);
                    }
                    refreshLineInfos();
                    restartPreview(true);
                }
            }

            // The chosen clips replace the subtitle list with a fresh ArrayList copy; a null or
            // empty choice leaves the subtitles unchanged.
            @Override
            public void onClipsChosen(List<Subtitle> subtitles) {
                hideTitlePanel(false);
                if (subtitles != null && !subtitles.isEmpty()) {
                    av.setSubtitles(new ArrayList<Subtitle>(subtitles));
                    refreshLineInfos();
                    restartPreview(true);
                }
            }
        });
        // Both LineInfo lists and both background objects must exist before the first
        // restartPreview, which reads all of them.
        refreshLineInfos();
        refreshTitleLineInfos();
        videoBackground = buildVideoBackground();
        rongTu = buildRongTu();

        // The original-track volume always comes from the AV; music path, volume and range are set
        // only when the AV has music, with positions multiplied by 1000 as applyMusic also does.
        if (audioConfig == null) {
            audioConfig = new AudioConfig();
        }
        audioConfig.mOrgVolume = av.getVolume();
        Music m = av.getMusic();
        if (m != null) {
            audioConfig.mAudioPath = m.getPath();
            audioConfig.mAudioVolume = m.getVolume();
            audioConfig.setStartPosition(m.getStartPosition() * 1000);
            audioConfig.setEndPosition(m.getEndPosition() * 1000);
        }

        // Panels edit this copy, and actions 43 and 44 write the same values back to the AV.
        openAnimation = av.getOpenAnimation().copy();
        scaleRatio = av.getScaleRatio();

        // The first preview starts 300 ms later through the player's own message queue, on the UI
        // thread.
        player.postDelayed(
                () -> {
                    refreshPreviewNow();
                },
                300
        );
        applyLogo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 replaces the AV with the edited one and always restarts the preview 300 ms
        // later, even when no data came back. Requests 2, 3 and 4 are font picks for subtitles,
        // titles and the timer. Request 4098 is a single subtitle edit: a changed style is
        // applied, otherwise the preview just restarts.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                av = (AV) data.getSerializableExtra("av");
                refreshLineInfos();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    restartPreview(true);
                }
            }, 300);
        } else if (requestCode == 2 || requestCode == 3 || requestCode == 4) {
            if (data != null) {
                onFontPicked(requestCode, data.getData());
            }
        } else if (requestCode == 4098) {
            if (resultCode == RESULT_OK && data != null) {
                boolean hasEdit = data.getBooleanExtra("has_edit", false);
                Subtitle line = (Subtitle) data.getSerializableExtra("subtitle");
                // apply_all makes updateSubtitleStyle copy the style onto every subtitle instead
                // of only the edited one.
                boolean applyToAll = data.getBooleanExtra("apply_all", false);
                if (hasEdit) {
                    updateSubtitleStyle(line, applyToAll);
                } else {
                    restartPreview(true);
                }
            }
        }
    }

    /**
     * When no panel is open, the cache copy is cleared either way. Confirming saves a draft;
     * declining deletes the AV's root folder unless the screen was opened from a draft, so an
     * existing draft's files survive.
     */
    @Override
    public void onBackPressed() {
        if (menuOpen) {
            hideMenu();
        } else if (titleOpen) {
            hideTitlePanel(true);
            // A title still holding the placeholder text set by showTitle was never filled in, so
            // it is removed when the panel is dismissed with back.
            if (currentTitle != null && "点击添加标题".equals(currentTitle.getText())) {
                removeTitleById(currentTitle.getId());
            }
        } else if (kadianOpen) {
            hideTitlePanel(false);
        } else {

            new PromptDialog(this, "是否保存到草稿箱", (dialog, isConfirm) -> {
                dialog.dismiss();
                LocalData.get().saveCacheAV(null);
                if (isConfirm) {
                    LocalData.get().saveAVToDraft(av);
                } else {
                    if (!getIntent().getBooleanExtra("isDraft", false)) {
                        //delete folder
                        FileUtils.deleteRecursively(new File(av.getRoot()));
                    }
                }
                VideoSubtitleEditActivity.this.finish();
            }).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_subtitle_edit);
    }

    @Override
    protected void onDestroy() {
        // Stops playback and cancels the progress bar's background work when the screen is
        // destroyed.
        super.onDestroy();
        player.stop();
        progressBar.cancelTasks();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing both the player and the progress bar keeps the play button in step with playback
        // when the screen loses focus.
        pausePlayback();
    }

    @Override
    protected void onStop() {
        // The progress bar stores its position before pausing so the preview can continue from
        // there.
        super.onStop();
        player.stop();
        progressBar.savePositionAndPause();
    }

    /**
     * Rebuilds lineInfos from the subtitles in order. A line marked for word editing always
     * renders in mode 3, whatever render mode it stores.
     */
    private void refreshLineInfos() {
        lineInfos.clear();
        List<Subtitle> lines = av.getSubtitles();
        if (lines != null) {
            for (Subtitle line : lines) {
                LineInfo lineInfo = toLineInfo(line);
                //设置花式.
                if (line.isWordEdit()) {
                    lineInfo.setRenderMode(3);
                } else {
                    lineInfo.setRenderMode(line.getRenderMode());
                }
                LogUtils.logWarn("weiyk", "LineInfo----->" + lineInfo.toString());
                lineInfos.add(lineInfo);
            }
        }
    }

    /**
     * Titles always render in mode 0, so fancy subtitle modes never apply to them.
     */
    private void refreshTitleLineInfos() {
        titleLineInfos.clear();
        List<Subtitle> titles = av.getTitles();
        if (titles != null) {
            for (Subtitle line : titles) {
                LineInfo lineInfo = toLineInfo(line);
                titleLineInfos.add(lineInfo);
                lineInfo.setRenderMode(0);
            }
        }
    }

    private void pausePlayback() {
        player.pause();
        progressBar.pause();
    }

    /**
     * Copies one subtitle or title into the player's LineInfo, converting its size from dp to px.
     * Null gradient colors default to a two-entry pair of the same color string. Missing gradient
     * positions are spaced evenly and end at 1: two colors give 0.5 and 1.0, three give about
     * 0.333, 0.667 and 1.0.
     */
    private LineInfo toLineInfo(Subtitle line) {
        LineInfo lineInfo = new LineInfo();
        lineInfo.setId(line.getId());
        lineInfo.setStr(line.getText());
        lineInfo.setIsForeign(line.isforeign());
        lineInfo.setTextColor(line.getColor());
        lineInfo.setFontPath(line.getTypeface());
        lineInfo.setBeginTime(line.getStartTimeMs());
        lineInfo.setDuration(line.getEndTimeMs() - line.getStartTimeMs());
        lineInfo.setTextSize(DisplayUtils.dpToPx(this, line.getSize()));
        lineInfo.setBold(line.isBold());
        lineInfo.setSlant(line.isSlant());
        lineInfo.setUnderlined(line.isUnderlined());
        lineInfo.setGradient(line.isGradient());
        lineInfo.setGradientColors(line.getGradientColors());
        lineInfo.setBorderWidth(line.getBorderWidth());
        lineInfo.setBorderColor(line.getBorderColor());
        lineInfo.setShadowOffsetX(line.getShadowOffsetX());
        lineInfo.setShadowOffsetY(line.getShadowOffsetY());
        lineInfo.setShadowRadius(line.getShadowRadius());
        lineInfo.setShadowColor(line.getShadowColor());
        lineInfo.setKaraoke(line.isKaraoke());
        lineInfo.setKaraokeColors(line.getKaraokeColors());
        lineInfo.setBackgroundTemplate(line.getMask());
        lineInfo.setVertical(line.isVertical());
        lineInfo.setEmojiColor(line.getEmojiColor());
        lineInfo.setTitle(line.getType() == 1);
        lineInfo.setCaptionAlignIndex(line.getCaptionAlignIndex());
        lineInfo.setWordMargin(line.getWordMargin());
        //花式渐变
        if (line.getGradientColors() == null) {//默认都用渐变色
            lineInfo.setGradientColors(new String[]{"#FEE231", "#FEE231"});
        } else {
            lineInfo.setGradientColors(line.getGradientColors());
        }
        if (line.getGradientPosition() == null) {
            Float[] p = new Float[lineInfo.getGradientColors().length];
            for (int i = 0; i < lineInfo.getGradientColors().length; i++) {
                p[i] = (float) 1 / (float) (lineInfo.getGradientColors().length) * (i + 1);
            }
            lineInfo.setGradientPosition(p);
        } else {
            // Stored positions are copied one by one into a boxed Float array.
            Float[] p = new Float[line.getGradientPosition().length];
            for (int i = 0; i < line.getGradientPosition().length; i++) {
                p[i] = line.getGradientPosition()[i];
            }
            lineInfo.setGradientPosition(p);
        }

        // Each SubLetter becomes a WordInfo with its size converted to px; a gradient letter with
        // no colors gets the same default pair. Letter positions follow the line: stored positions
        // are copied, otherwise they are spaced by the line's color count.
        for (SubLetter subLetter : line.getSubLetters()) {
            WordInfo word = new WordInfo();
            word.setText(subLetter.getText());
            word.setSize(DisplayUtils.dpToPx(this, subLetter.getSize()));
            word.setColor(subLetter.getColor());
            word.setTypeface(subLetter.getTypeface());
            word.setStartTimeMs(subLetter.getStartTimeMs());
            word.setEndTimeMs(subLetter.getEndTimeMs());
            word.setBold(subLetter.isBold());
            word.setSlant(subLetter.isSlant());
            word.setUnderlined(subLetter.isUnderlined());
            word.setSolid(subLetter.isSolid());
            word.setShadowOffsetX(subLetter.getShadowOffsetX());
            word.setShadowOffsetY(subLetter.getShadowOffsetY());
            word.setShadowRadius(subLetter.getShadowRadius());
            word.setShadowColor(subLetter.getShadowColor());
            word.setBorderWidth(subLetter.getBorderWidth());
            word.setBorderColor(subLetter.getBorderColor());
            word.setGradient(subLetter.isGradient());
            word.setGradientColors(subLetter.getGradientColors());
            word.setGlow(subLetter.isGlow());
            word.setSpacingX(subLetter.getSpacingX());
            word.setSpacingY(subLetter.getSpacingY());
            word.setSelect(subLetter.isSelect());
            if (word.isGradient() && word.getGradientColors() == null) {
                word.setGradientColors(new String[]{"#FEE231", "#FEE231"});
            }
            //花式渐变
            if (line.getGradientPosition() == null) {
                Float[] p = new Float[lineInfo.getGradientColors().length];
                for (int i = 0; i < lineInfo.getGradientColors().length; i++) {
                    p[i] = (float) 1 / (float) (lineInfo.getGradientColors().length) * (i + 1);
                }
                word.setGradientPosition(p);
            } else {
                Float[] p = new Float[line.getGradientPosition().length];
                for (int i = 0; i < line.getGradientPosition().length; i++) {
                    p[i] = line.getGradientPosition()[i];
                }
                word.setGradientPosition(p);
            }

            lineInfo.getWordInfos().add(word);
        }
        // Animation fields are copied only when the subtitle has a TitleAnimation; otherwise
        // LineInfo keeps its own defaults.
        TitleAnimation titleAnimation = line.getTitleAnimation();
        if (titleAnimation != null) {
            lineInfo.setAppearAnimationId(titleAnimation.getAppearAnimationId());
            lineInfo.setAppearAnimationDurationS(titleAnimation.getAppearAnimationDurationS());
            lineInfo.setDisappearAnimationId(titleAnimation.getDisappearAnimationId());
            lineInfo.setDisappearAnimationDurationS(titleAnimation.getDisappearAnimationDurationS());
            lineInfo.setCircleAnimationId(titleAnimation.getCircleAnimationId());
            lineInfo.setCircleAnimationIntervalS(titleAnimation.getCircleAnimationIntervalS());
        }
        return lineInfo;
    }


    /**
     * Playback is paused before the title panel slides in; a null line creates a new title.
     */
    private void showTitleEditor(Subtitle line) {
        pausePlayback();
        showTitlePanel(true);
        showTitle(line);
    }

    /**
     * Returns the first subtitle with a matching id, or null; id must be non-null because equals
     * is called on it.
     */
    private Subtitle findSubtitleById(String id) {
        List<Subtitle> lines = av.getSubtitles();
        if (lines != null) {
            for (Subtitle line : lines) {
                if (id.equals(line.getId())) {
                    return line;
                }
            }
        }
        return null;
    }

    /**
     * 删除字幕
     *
     * @param line
     */
    private void removeSubtitle(Subtitle line) {
        // The position found by id is removed from four parallel structures: the AV list,
        // lineInfos, the player's captions and the progress bar's captions. This only stays
        // consistent while lineInfos matches the subtitle order.
        List<Subtitle> lines = av.getSubtitles();
        if (lines != null) {
            int index = -1;
            for (int i = 0; i < lines.size(); i++) {
                if (line.getId().equals(lines.get(i).getId())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                lines.remove(index);
                lineInfos.remove(index);
                player.deleteCaption(index);
                progressBar.removeCaption(index);
            }
        }
    }

    /**
     * 删除标题
     *
     * @param id
     */
    private void removeTitleById(String id) {
        // Removes the first title with this id and then refreshes titles and the preview, even
        // when no title matched.
        LogUtils.logError("weiyk", "删除标题:" + id);
        for (int i = 0; i < av.getTitles().size(); i++) {
            if (id.equals(av.getTitles().get(i).getId())) {
                av.getTitles().remove(i);
                break;
            }
        }
        refreshTitles();
    }

    /**
     * Returns the position of the title with this id, or -1 when it is absent or the list is null.
     */
    private int indexOfTitle(String id) {
        List<Subtitle> titles = av.getTitles();
        if (titles != null) {
            for (int i = 0; i < titles.size(); i++) {
                if (id.equals(titles.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 合成视频
     *
     * @param resolution
     */
    private void startCompose(int resolution) {
        // Progress callbacks rewrite the dialog text with the percentage. On completion an empty
        // output path counts as failure; otherwise the first title's text, or an empty string, is
        // passed to the preview screen. An SDK error closes the dialog with a toast.
        player.startCompose(
                resolution, new OnLanSongSDKProgressListener() {
                    @Override
                    public void onLanSongSDKProgress(long time, int progress) {
                        LogUtils.logError("weiyk", "合成视频：progress = l : " + time + " , progress : " + progress);
                        showProgressDialog("视频合成中，进度" + progress + "%");
                    }
                }, new OnLanSongSDKCompletedListener() {
                    @Override
                    public void onLanSongSDKCompleted(String dstPath) {
                        dismissProgressDialog();
                        LogUtils.logError("weiyk", "合成视频：" + dstPath);
                        if (!TextUtils.isEmpty(dstPath)) {
                            String title = "";
                            if (av != null && av.getTitles().size() > 0) {
                                title = av.getTitles().get(0).getText();
                            }
                            VideoPreviewActivity.start(activity, dstPath, title, 2, true);
                        } else {
                            showToast("视频合成失败，请重试~");
                        }
                    }
                }, new OnLanSongSDKErrorListener() {
                    @Override
                    public void onLanSongSDKError(int errorCode) {
                        dismissProgressDialog();
                        showToast("视频合成失败，请重试~");
                    }
                }
        );
    }

    /**
     * Runs 400 ms later on the handler. Empty text or the untouched placeholder removes
     * currentTitle; otherwise the title at titleIndex gets the new times, text, animation,
     * alignment and spacing, and the preview is refreshed.
     */
    private void updateTitle(final String title, final long start, final long end, final TitleAnimation titleAnimation, final int alignIndex, final float wordMargin) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(title) || "点击添加标题".equals(title)) {
                    removeTitleById(currentTitle.getId());
                } else {
                    if (titleIndex >= 0 && titleIndex < av.getTitles().size()) {
                        av.getTitles().get(titleIndex).setStartTimeMs(start);
                        av.getTitles().get(titleIndex).setEndTimeMs(end);
                        av.getTitles().get(titleIndex).setText(title);
                        av.getTitles().get(titleIndex).setTitleAnimation(titleAnimation);
                        av.getTitles().get(titleIndex).setCaptionAlignIndex(alignIndex);
                        av.getTitles().get(titleIndex).setWordMargin(wordMargin);
                        refreshTitles();
                    }
                }
            }
        }, 400);
    }

    /**
     * A null line creates a title of type 1 with id "tid_" plus a new UID, covering 0 to the AV
     * duration with the placeholder text. It is appended and made current, and titleLineInfos is
     * pushed to the player at once so the placeholder appears. An existing line is only bound to
     * the panel.
     */
    private void showTitle(Subtitle line) {

        if (line == null) {
            currentTitle = new Subtitle();
            currentTitle.setId("tid_" + UID.nextId());
            currentTitle.setType(1);
            currentTitle.setStartTimeMs(0);
            currentTitle.setEndTimeMs(av.getDuration());
            currentTitle.setText("点击添加标题");
            currentTitle.setShadowRadius(0);
            av.getTitles().add(currentTitle);
            titleIndex = av.getTitles().size() - 1;

            LogUtils.logError("weiyk", "添加标题：" + currentTitle.getId());
            titleSetting.setSubtitle(currentTitle);
            refreshTitleLineInfos();
            player.setTitles(titleLineInfos);
        } else {
            currentTitle = line;
            titleSetting.setSubtitle(line);
        }
    }

    /**
     * 应用计时器字体
     *
     * @param fontPath
     */
    private void applyFontPath(String fontPath) {
        // Changes the font only when a timer is selected; request code 4 routes a picked file
        // here.
        if (selectedEditInfo != null && selectedEditInfo instanceof TimeInfo) {
            ((TimeInfo) selectedEditInfo).setFontPath(fontPath);
        }
    }

    /**
     * 应用字幕颜色
     *
     * @param color
     */
    private void applySolidColors(String color) {
        // Colors are comma-separated and assigned by position modulo their count: "A,B" over three
        // lines gives A, B, A. Each line loses word editing, render mode, border, gradient and
        // shadow. If karaoke was active (effect 1), karaoke flags are cleared, the effect resets
        // to 0 and a toast says so.
        if (TextUtils.isEmpty(color)) {
            return;
        }
        String[] parts = color.split(",");
        // A value made only of commas, such as ",,", splits to an empty array and is ignored here.
        if (parts.length == 0) {
            return;
        }

        List<Subtitle> lines = av.getSubtitles();
        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                lines.get(i).setWordEdit(false);
                lines.get(i).setRenderMode(0);
                lines.get(i).setBorderWidth(0);
                lines.get(i).setGradient(false);
                lines.get(i).setShadowRadius(0);
                lines.get(i).setShadowOffsetX(0);
                lines.get(i).setShadowOffsetY(0);
                lines.get(i).setColor(parts[i % parts.length]);
                if (av.getTextEffect() == 1) {
                    lines.get(i).setKaraoke(false);
                }

            }
            if (av.getTextEffect() == 1) {
                av.setTextEffect(0);
                showToast("卡拉OK效果已被覆盖");
            }

        }
        refreshPreview(false);
    }

    /**
     * 应用字幕字体
     *
     * @param path
     */
    private void applyTypeface(String path) {
        // Sets the same font path on every subtitle and rebuilds the preview.
        List<Subtitle> lines = av.getSubtitles();
        if (lines != null) {
            for (Subtitle line : lines) {
                line.setTypeface(path);
            }
        }
        refreshPreview(false);
    }

    /**
     * 处理选择的字体文件
     *
     * @param requestCode
     * @param uri
     */
    private void onFontPicked(int requestCode, Uri uri) {
        // The content URI is resolved to a file path, which must exist and end in ttf or otf (case
        // ignored). Request code 2 targets subtitles, 3 the current title and 4 the selected
        // timer.
        LogUtils.logError("weiyk", "font uri---->" + uri.getPath());

        String path = FileUtils.getPathFromUri(activity, uri);

        LogUtils.logError("weiyk", "本地字体：" + path);
        if (!TextUtils.isEmpty(path) && FileUtils.isFileExists(path)) {
            String extension = FileUtils.getFileExtension(path);
            if ("ttf".equalsIgnoreCase(extension) || "otf".equalsIgnoreCase(extension)) {
                if (requestCode == 2) {
                    applyTypeface(path);
                } else if (requestCode == 3) {
                    applyTitleTypeface(path);
                } else if (requestCode == 4) {
                    applyFontPath(path);
                }
            } else {
                showToast("所选文件无法使用，请选择字体文件");
            }
        } else {
            showToast("文件加载失败，文件不存在或已损坏~");
        }
    }

    private void applyColorGradient(String color) {
        // Requires exactly two colors, so "A,B,C" is ignored. Each line is reset the same way as
        // in applySolidColors but gets the gradient pair instead of a solid color; active karaoke
        // is cleared in the same way.
        if (TextUtils.isEmpty(color)) {
            return;
        }
        String[] parts = color.split(",");
        if (parts.length == 0 || parts.length != 2) {
            return;
        }
        List<Subtitle> lines = av.getSubtitles();
        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                lines.get(i).setRenderMode(0);
                lines.get(i).setWordEdit(false);
                lines.get(i).setBorderWidth(0);
                lines.get(i).setShadowRadius(0);
                lines.get(i).setShadowOffsetX(0);
                lines.get(i).setShadowOffsetY(0);
                lines.get(i).setGradient(true);
                lines.get(i).setGradientColors(parts);
                if (av.getTextEffect() == 1) {
                    lines.get(i).setKaraoke(false);
                }

            }
            if (av.getTextEffect() == 1) {
                av.setTextEffect(0);
                showToast("卡拉OK效果已被覆盖");
            }

        }
        refreshPreview(false);
    }


    /**
     * Sets the same background template path on every subtitle.
     */
    private void applyMask(String path) {
        List<Subtitle> lines = av.getSubtitles();
        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                lines.get(i).setMask(path);
            }
        }

        refreshPreview(false);
    }

    /**
     * Applies the font to the title at titleIndex only when that index is valid.
     */
    private void applyTitleTypeface(String path) {
        if (titleIndex >= 0 && titleIndex < av.getTitles().size()) {
            av.getTitles().get(titleIndex).setTypeface(path);
            refreshTitles();
        }
    }

    /**
     * The title panel is 366 dp tall; the kadian panel uses a fixed 903. The bottom area rises by
     * panel height minus menu bar height; for a 1000 px panel and a 300 px bar it moves up 700 px
     * while the panel slides in from below over 400 ms.
     */
    private void showTitlePanel(boolean isTitle) {
        // animate
        float height;
        View v;
        if (isTitle) {
            titleOpen = true;
            height = ScreenUtils.dpToPx(this, 366);
            v = titleSetting;
        } else {
            kadianOpen = true;
            height = 903;
            v = kadianSetting;
        }
        float menuHeight = menuLayout.getHeight();
        float translateY = height - menuHeight;
        menuContentLayout.removeAllViews();
        menuContentLayout.addView(v);
        float scaleYX = (float) (player.getHeight() - translateY) * 1.0f / player.getHeight();
        player.setPivotX(player.getWidth() / 2);
        player.setPivotY(0);
        ObjectAnimator rootAni = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, -translateY);
        ObjectAnimator xAni = ObjectAnimator.ofFloat(player, "scaleX", 1.0f, scaleYX);
        ObjectAnimator yAni = ObjectAnimator.ofFloat(player, "scaleY", 1.0f, scaleYX);
        ObjectAnimator panelAni = ObjectAnimator.ofFloat(menuContentLayout, "translationY", height, 0);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(400);
        set.playTogether(rootAni, panelAni);

        set.start();

    }

    /**
     * The open flag is cleared before the early return, so back navigation stays correct even when
     * no panel is attached. The panel's views are removed only after it has slid out.
     */
    private void hideTitlePanel(boolean isTitle) {
        if (isTitle) {
            titleOpen = false;
        } else {
            kadianOpen = false;
        }
        if (menuContentLayout.getChildCount() == 0) {
            return;
        }
        // Uses the panel's current measured height, so the slide-out mirrors the slide-in
        // whichever panel was shown.
        float menuHeight = menuLayout.getHeight();
        float height = menuContentLayout.getHeight();
        float translateY = height - menuHeight;
        float scaleYX = (float) (player.getHeight() - translateY) * 1.0f / player.getHeight();
        player.setPivotX(player.getWidth() / 2);
        player.setPivotY(0);
        ObjectAnimator rootAni = ObjectAnimator.ofFloat(bottomLayout, "translationY", -translateY, 0);
        ObjectAnimator panelAni = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, height);
        ObjectAnimator xAni = ObjectAnimator.ofFloat(player, "scaleX", scaleYX, 1.0f);
        ObjectAnimator yAni = ObjectAnimator.ofFloat(player, "scaleY", scaleYX, 1.0f);

        panelAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                menuContentLayout.removeAllViews();
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.setDuration(400);
        set.playTogether(rootAni, panelAni);
        set.start();

    }

    /**
     * Does nothing unless the logo setting is on. Custom text is drawn on a bitmap 40 px wide per
     * character plus 40, so five characters give 240 x 120 px. A custom image is decoded within
     * 135 x 135 when its index is valid; every other case uses the default logo. If no bitmap
     * results, no logo is set.
     */
    private void applyLogo() {
        LogoElement logoElement = LocalData.get().getLogoSetting();
        if (logoElement != null && logoElement.isOpen()) {


            ArrayList<LogoInfo> logoInfos = new ArrayList<>();
            Bitmap logoBitmap = null;
            if (logoElement.isCust()) {
                if (logoElement.isTextType()) {
                    String text = logoElement.getText();
                    if (TextUtils.isEmpty(text)) {
                        logoBitmap = BitmapUtils.decodeResource(activity, DalmerenUI.getDefaultLogoResId());
                    } else {
                        int width = text.length() * 40 + 40;
                        logoBitmap = BitmapUtils.createTextBitmap(width, 120, DisplayUtils.spToPx(activity, 16), text);
                    }
                } else {
                    if (logoElement.getIndex() >= 0 && logoElement.getIndex() < logoElement.getImgs().size()) {
                        String path = logoElement.getImgs().get(logoElement.getIndex());
                        logoBitmap = BitmapUtils.decodeFile(path, 135, 135);
                    } else {
                        logoBitmap = BitmapUtils.decodeResource(activity, DalmerenUI.getDefaultLogoResId());
                    }
                }
            } else {
                logoBitmap = BitmapUtils.decodeResource(activity, DalmerenUI.getDefaultLogoResId());
            }
            if (logoBitmap != null) {
                logoInfos.add(new LogoInfo(logoBitmap, logoElement.getPosition()));
                player.setLogoInfos(logoInfos);
            }
        }
    }

    /**
     * An empty emoji, or an effect that is already 13 or 25, keeps the current effect; otherwise
     * the emoji switches the effect to 13, e.g. from karaoke effect 1.
     */
    private void applyEmojiEffect(String emoji) {
        if (TextUtils.isEmpty(emoji) || av.getTextEffect() == 13 || av.getTextEffect() == 25) {
            applyTextEmoji(emoji, av.getTextEffect());
        } else {
            applyTextEmoji(emoji, 13);
        }
    }


    /**
     * Effect 25 needs an emoji: the AV's current one, or else the second entry of
     * AppData.musicNotes when there are at least two, and nothing happens otherwise. Any other
     * effect is stored in both effect fields and turns karaoke off on every line.
     */
    private void applyTextEffectMode(int effectType) {
        if (effectType == 25) {
            if (!TextUtils.isEmpty(av.getTextEmoji())) {
                applyTextEmoji(av.getTextEmoji(), effectType);
            } else {
                if (AppData.musicNotes.size() > 1) {
                    applyTextEmoji(AppData.musicNotes.get(1).getValue(), effectType);
                }
            }
        } else {
            av.setTextEffect(effectType);
            av.setTextEffect2(effectType);
            List<Subtitle> lines = av.getSubtitles();
            if (lines != null) {
                for (int i = 0; i < lines.size(); i++) {
                    lines.get(i).setKaraoke(false);
                }
            }

            refreshPreview(false);
        }
    }

    /**
     * 应用字符特效
     *
     * @param effectType
     * @param emoji
     */
    private void applyTextEmoji(String emoji, int effectType) {
        // An empty emoji clears it and resets both effect fields to 0. Otherwise the emoji and
        // effect are stored and every line gets karaoke off and a fixed emoji color; when
        // translations are active (effect 22) a warning toast is shown, but the change is still
        // applied.
        if (TextUtils.isEmpty(emoji)) {
            av.setTextEmoji(emoji);
            av.setTextEffect(0);
            av.setTextEffect2(0);
        } else {
            if (av.getTextEffect() == 22) {
                showToast("音符跳动不支持与字幕双语同时使用");
            }
            av.setTextEmoji(emoji);
            av.setTextEffect(effectType);
            av.setTextEffect2(effectType);
            List<Subtitle> lines = av.getSubtitles();
            if (lines != null) {
                for (int i = 0; i < lines.size(); i++) {
                    lines.get(i).setKaraoke(false);
                    lines.get(i).setEmojiColor("#FF4950");
                }
            }
        }
        refreshPreview(false);
    }

    /**
     * Applies the result of the single-subtitle editor. Without applyAll, the line with the
     * matching id gets the style, text, times, word-edit flag (render mode 3 when set) and deep
     * copies of its letters. With applyAll every line gets the style and word-edit flag with
     * render mode 0, but only the edited line receives text and times, and letters are not copied.
     */
    private void updateSubtitleStyle(final Subtitle line, final boolean applyAll) {
        LogUtils.logError("weiyk", "编辑字幕1：" + line.toString());
        List<Subtitle> list = av.getSubtitles();
        if (list != null) {
            if (!applyAll) {

                //update single subtitle
                for (int i = 0; i < list.size(); i++) {
                    LogUtils.logError("weiyk", "编辑字幕2：" + list.get(i).toString());
                    if (line.getId().equals(list.get(i).getId())) {
                        av.getSubtitles().get(i).setBorderColor(line.getBorderColor());
                        av.getSubtitles().get(i).setBorderWidth(line.getBorderWidth());
                        av.getSubtitles().get(i).setShadowOffsetX(line.getShadowOffsetX());
                        av.getSubtitles().get(i).setShadowOffsetY(line.getShadowOffsetY());
                        av.getSubtitles().get(i).setShadowRadius(line.getShadowRadius());
                        av.getSubtitles().get(i).setShadowColor(line.getShadowColor());
                        av.getSubtitles().get(i).setSize(line.getSize());
                        av.getSubtitles().get(i).setColor(line.getColor());
                        av.getSubtitles().get(i).setGradient(line.isGradient());
                        av.getSubtitles().get(i).setGradientColors(line.getGradientColors());
                        av.getSubtitles().get(i).setTypeface(line.getTypeface());
                        av.getSubtitles().get(i).setText(line.getText());
                        av.getSubtitles().get(i).setStartTimeMs(line.getStartTimeMs());
                        av.getSubtitles().get(i).setEndTimeMs(line.getEndTimeMs());
                        av.getSubtitles().get(i).setWordEdit(line.isWordEdit());
                        if (line.isWordEdit()) {
                            av.getSubtitles().get(i).setRenderMode(3);
                        } else {
                            av.getSubtitles().get(i).setRenderMode(0);
                        }
                        List<SubLetter> subLetters = line.getSubLetters();
                        ArrayList<SubLetter> newSubLetters = new ArrayList<>();
                        for (SubLetter l : subLetters) {
                            newSubLetters.add(l.copy());
                        }
                        av.getSubtitles().get(i).setSubLetters(newSubLetters);
                        break;
                    }

                }
            } else {
                // update all subtitles
                for (int i = 0; i < list.size(); i++) {
                    av.getSubtitles().get(i).setBorderColor(line.getBorderColor());
                    av.getSubtitles().get(i).setBorderWidth(line.getBorderWidth());
                    av.getSubtitles().get(i).setShadowRadius(line.getShadowRadius());
                    av.getSubtitles().get(i).setShadowOffsetX(line.getShadowOffsetX());
                    av.getSubtitles().get(i).setShadowOffsetY(line.getShadowOffsetY());
                    av.getSubtitles().get(i).setShadowColor(line.getShadowColor());
                    av.getSubtitles().get(i).setSize(line.getSize());
                    av.getSubtitles().get(i).setColor(line.getColor());
                    av.getSubtitles().get(i).setGradient(line.isGradient());
                    av.getSubtitles().get(i).setGradientColors(line.getGradientColors());
                    av.getSubtitles().get(i).setTypeface(line.getTypeface());
                    if (line.getId().equals(list.get(i).getId())) {
                        av.getSubtitles().get(i).setText(line.getText());
                        av.getSubtitles().get(i).setStartTimeMs(line.getStartTimeMs());
                        av.getSubtitles().get(i).setEndTimeMs(line.getEndTimeMs());
                    }
                    av.getSubtitles().get(i).setWordEdit(line.isWordEdit());
                    av.getSubtitles().get(i).setRenderMode(0);
                }
            }
            refreshPreview(true);
        }

    }

    /**
     * 刷新预览画面
     */
    private void refreshPreview(boolean applyLine) {
        // Rebuilds lineInfos before restarting, which every change to the subtitles themselves
        // needs; background-only changes call restartPreview directly.
        refreshLineInfos();
        restartPreview(applyLine);
    }

    private void applyKaraoke(int action, String colors) {
        // The custom2 action only toggles two-line karaoke.
        if (action == SettingItem.ACTION_CUSTOM2) {
            av.setKaraok2Line(!av.isKaraok2Line());
            refreshPreview(false);
            return;
        } else {
            // Other actions need exactly two colors. Action -1 turns karaoke off (effect 0) but
            // still stores the colors; any other action sets effect 1 and turns karaoke on,
            // clearing word editing and gradients on every line.
            if (TextUtils.isEmpty(colors)) {
                return;
            }
            String[] parts = colors.split(",");
            if (parts.length == 0 || parts.length != 2) {
                return;
            }
            if (action == -1) {
                av.setTextEffect(0);
                av.setTextEffect2(0);
            } else {
                av.setTextEffect(1);
                av.setTextEffect2(1);
            }

            List<Subtitle> lines = av.getSubtitles();
            if (lines != null) {
                for (int i = 0; i < lines.size(); i++) {
                    lines.get(i).setRenderMode(0);
                    lines.get(i).setWordEdit(false);
                    lines.get(i).setGradient(false);
                    if (action == -1) {
                        lines.get(i).setKaraoke(false);
                    } else {
                        lines.get(i).setKaraoke(true);
                    }

                    lines.get(i).setKaraokeColors(parts);
                }
            }

            refreshPreview(false);
        }

    }


    /**
     * 预览视频
     *
     * @param applyLine
     */
    private void restartPreview(boolean applyLine) {
        // Pushes ratio, opening animation, alignment and spacing to the player, then restarts it
        // with the current LineInfo lists, effect, emoji bitmap (decoded from a drawable name),
        // backgrounds, audio and 3D video. applyLine true also resets the progress bar to its play
        // icon. The AV is cached on a new thread so the UI thread does not wait for it.
        Bitmap textEmoji = null;
        if (!TextUtils.isEmpty(av.getTextEmoji())) {
            textEmoji = BitmapFactory.decodeResource(getResources(), ResUtils.getDrawableId(av.getTextEmoji()));
        }
        int emojiIconSize = av.getEmojiIconSize();
        player.setScaleRatio(scaleRatio);
        player.setOpenAnimationType(openAnimation.getOpenAnimationStyle());
        player.setOpenAnimationDuration(openAnimation.getOpenAnimationDuration());
        player.setCaptionAlignIndex(av.getCaptionAlignIndex());
        player.setWordMargin(av.getWordMargin());
        player.restartVideo(
                av.getVideoPath(),
                av.getAudioPath(),
                lineInfos,
                titleLineInfos,
                av.getTextEffect(),
                textEmoji,
                emojiIconSize,
                applyLine,
                videoBackground,
                rongTu,
                audioConfig,
                video3d,
                av.isKaraok2Line()
        );
        if (applyLine) {
            progressBar.showPlayIcon();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalData.get().saveCacheAV(av);
            }
        }).start();
    }

    /**
     * Title edits rebuild only titleLineInfos and always restart with applyLine true.
     */
    private void refreshTitles() {
        refreshTitleLineInfos();
        restartPreview(true);
    }

    /**
     * Accepts any MIME type; the passed index becomes the request code (2, 3 or 4), which
     * onFontPicked uses to choose the target.
     */
    private void pickFontFile(int index) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, index);
    }

    /**
     * 设置背景，类型 3 为融图背景
     *
     * @param backgroundType
     * @param value
     */
    private void applyBackgroundValue(int backgroundType, String value) {
        // Type 3 lives in its own blend slot and rebuilds rongTu; every other type replaces the
        // main background in place and rebuilds videoBackground. Neither path restarts the
        // preview; callers do that.
        if (backgroundType == 3) {
            if (av.getRongTuBackground() == null) {
                av.setRongTuBackground(new AVBackground(backgroundType, value));
            } else {
                av.getRongTuBackground().set(backgroundType, value);
            }
            rongTu = buildRongTu();
        } else {
            if (av.getBackground() == null) {
                av.setBackground(new AVBackground(backgroundType, value));
            } else {
                av.getBackground().set(backgroundType, value);
            }
            videoBackground = buildVideoBackground();
        }
    }


    /**
     * Tokens of type 2 contribute their converted target text and all others their source text,
     * each followed by a space. The final space is removed and the result lowercased before it
     * becomes the translation lines.
     */
    private void applyPinyin(String text) {
        LogUtils.logError("weiyk", "中文：" + text);
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().getTokens(text);
        StringBuilder bf = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                LogUtils.logError("weiyk", "Token:" + GsonUtils.toJson(token));
                //类型 2 的词取转换结果
                if (2 == token.type) {
                    bf.append(token.target);
                    bf.append(" ");
                } else {
                    bf.append(token.source);
                    bf.append(" ");
                }
            }
        }
        String textPinyin = bf.toString();
        if (bf.length() > 0) {
            textPinyin = bf.deleteCharAt(bf.length() - 1).toString();
        }
        LogUtils.logError("weiyk", "拼音：" + bf.toString());
        applyForeignLines(textPinyin.toLowerCase());
    }


    /**
     * The stored value is a drawable name resolved to a bitmap; null when there is no AV or no
     * blend value.
     */
    private RongTu buildRongTu() {
        if (av != null) {
            AVBackground background = av.getRongTuBackground();
            if (background != null && !TextUtils.isEmpty(background.getValue())) {
                Bitmap bitmap = ResUtils.getBitmap(ResUtils.getDrawableId(background.getValue()));
                return new RongTu(bitmap);
            }
        }
        return null;
    }

    /**
     * Returns a plain VideoBackground when the AV has no background, an empty value or a type not
     * listed here; returns null only when there is no AV. For type 5 the extracted video track is
     * used when extraction returns a path, otherwise the original file. Type 6 parses its value as
     * an integer.
     */
    private VideoBackground buildVideoBackground() {
        VideoBackground videoBackground = null;
        if (av != null) {
            videoBackground = new VideoBackground();
            AVBackground background = av.getBackground();
            if (background != null && !TextUtils.isEmpty(background.getValue())) {
                if (background.getType() == 1) {
                    videoBackground = new ColorBackground(background.getValue());
                } else if (background.getType() == 2) {
                    Bitmap bitmap = BitmapFactory.decodeFile(background.getValue());
                    videoBackground = new BitmapBackground(bitmap);
                } else if (background.getType() == 4) {
                    videoBackground = new GifBackground(0);
                    ((GifBackground) videoBackground).setPath(background.getValue());
                } else if (background.getType() == 6) {
                    videoBackground = new FilterBackground(Integer.parseInt(background.getValue()));
                } else if (background.getType() == 5) {
                    String mp4 = videoEditor.executeGetVideoTrack(background.getValue());
                    if (mp4 != null) {
                        videoBackground = new MvBackground(mp4);
                    } else {
                        videoBackground = new MvBackground(background.getValue());
                    }
                }
            }
        }
        return videoBackground;
    }

    /**
     * Existing translated lines are removed first, so repeated calls never stack translations.
     * Each newline-separated piece i is paired with the original subtitle at position i; extra
     * pieces are ignored and extra originals get no translation.
     */
    private void applyForeignLines(String content) {
        if (av.getSubtitles() == null) {
            return;
        }
        //删除翻译
        Iterator<Subtitle> list = av.getSubtitles().iterator();
        while (list.hasNext()) {
            if (list.next().isforeign()) {
                list.remove();
            }
        }
        LogUtils.logError("weiyk", "双语前字幕数：" + av.getSubtitles().size());
        if (!TextUtils.isEmpty(content)) {
            // Content of only "\n" splits to zero pieces, so nothing is added and the effect is
            // left unchanged.
            String[] lines = Pattern.compile("[\\n]").split(content);
            List<Subtitle> subtitles = new ArrayList<>(av.getSubtitles());
            if (lines.length > 0) {
                for (int i = 0; i < subtitles.size(); i++) {
                    subtitles.get(i).setKaraoke(false);
                    if (i < lines.length) {
                        // The translation is a clone of the original with id + "_f", which the
                        // caption-drag listener uses to keep it timed with its original. It is 70%
                        // of the size (10 becomes 7) and is appended after all originals, so the
                        // order lineInfos depends on is kept.
                        Subtitle line = (Subtitle) subtitles.get(i).clone();
                        //处理花式字幕
                        if (line.getRenderMode() == 3) {
                            // In fancy mode 3 the letters are rebuilt from the translated text,
                            // reusing the original letter styles cyclically: three styles over
                            // five characters give styles 0, 1, 2, 0, 1. A mode-3 line without
                            // letters falls back to plain mode 0.
                            List<SubLetter> letters = line.getSubLetters();
                            if (letters != null && letters.size() > 0) {
                                ArrayList<SubLetter> newLetters = new ArrayList<>();
                                String l = lines[i].trim();
                                for (int j = 0; j < l.length(); j++) {
                                    SubLetter letter = letters.get(j % letters.size()).copy();
                                    letter.setText(l.charAt(j) + "");
                                    newLetters.add(letter);
                                }
                                line.setSubLetters(newLetters);
                            } else {
                                line.setRenderMode(0);
                                line.setWordEdit(false);
                            }
                        }
                        line.setIsforeign(true);
                        line.setKaraoke(false);
                        line.setSize((int) (line.getSize() * 0.7));
                        line.setText(lines[i].trim());
                        line.setId(subtitles.get(i).getId() + "_f");
                        LogUtils.logError("weiyk", "译文：" + line.toString());
                        av.getSubtitles().add(line);
                    }
                }
                // Effect 22 marks translations as present; the music-note and emoji handlers check
                // this value before warning.
                av.setTextEffect(22);
            }
        } else {
            av.setTextEffect(0);
            av.setTextEffect2(0);
        }
        refreshPreview(false);
    }

    /**
     * 设置花式字幕
     *
     * @param item
     */
    private void applyFancyStyle(SettingItem item) {
        // The value has the form "id-colors" or "id-colors-positions", with id as the render mode;
        // typeId picks preset border and glow details. Mode 3 colors each letter in turn (colors
        // reused by position modulo count); mode 2 applies a gradient with parsed positions, e.g.
        // "2-A,B-0.3,1" gives colors A, B and positions 0.3, 1.0; mode 1 is a whole-line gradient.
        // Any other id clears letters and sets a solid color with optional presets.
        int typeId = item.getId();
        String value = item.getValue();
        String[] parts = value.split("-");
        int id = Integer.parseInt(parts[0]);
        LogUtils.logError("weiyk", "花式字幕设置：编号：" + typeId + " 值：" + value);
        if (id == 3) {//逐字花式
            String[] colors = parts[1].split(",");
            List<Subtitle> subtitles = av.getSubtitles();
            if (subtitles == null) return;
            for (int i = 0; i < subtitles.size(); i++) {
                Subtitle line = subtitles.get(i);
                line.setWordEdit(true);
                line.setRenderMode(id);
                line.splitLetter();
                for (int j = 0; j < line.getSubLetters().size(); j++) {
                    //设置字体颜色
                    SubLetter cell = line.getSubLetters().get(j);
                    cell.setSize(line.getSize());
                    cell.setGradient(false);
                    cell.setColor(colors[j % colors.length]);
                    //设置描边、荧光阴影
                    cell.setGlow(false);
                    cell.setBorderWidth(0);
                    cell.setShadowOffsetX(0);
                    cell.setShadowOffsetY(0);
                    cell.setShadowRadius(0);
                    // Letter preset types 1 to 3 add a border of width 1; types 4 and 5 add glow
                    // with a small downward shadow; other types keep the reset values set just
                    // above.
                    if (typeId == 1) { //设置描边
                        cell.setBorderWidth(1);
                        cell.setBorderColor("#FFFFFF");
                    } else if (typeId == 2) {
                        cell.setBorderWidth(1);
                        cell.setBorderColor("#FFFFFF");
                    } else if (typeId == 3) {
                        cell.setBorderWidth(1);
                        cell.setBorderColor("#FFFFFF");
                    } else if (typeId == 4) {
                        //设置荧光底特效
                        cell.setGlow(true);
                        cell.setShadowColor("#89FFF0");
                        cell.setShadowOffsetX(0);
                        cell.setShadowOffsetY(2);
                        cell.setShadowRadius(2);
                    } else if (typeId == 5) {
                        //设置荧光底特效
                        cell.setGlow(true);
                        cell.setShadowColor("#89FFF0");
                        cell.setShadowOffsetX(0);
                        cell.setShadowOffsetY(2);
                        cell.setShadowRadius(2);
                    }
                }
            }

        } else if (id == 2) {//渐变花式
            String[] colors = parts[1].split(",");
            String[] posChars = parts[2].split(",");
            float[] poss = new float[posChars.length];
            for (int i = 0; i < posChars.length; i++) {
                poss[i] = Float.parseFloat(posChars[i]);
            }
            List<Subtitle> subtitles = av.getSubtitles();
            for (int i = 0; i < subtitles.size(); i++) {
                //设置花式渐变
                Subtitle line = subtitles.get(i);
                line.setWordEdit(false);
                line.setRenderMode(id);
                line.splitLetter();
                line.setGradient(true);
                line.setGradientColors(colors);
                line.setGradientPosition(poss);
                for (int j = 0; j < line.getSubLetters().size(); j++) {
                    SubLetter cell = line.getSubLetters().get(j);
                    cell.setGlow(false);
                    cell.setBorderWidth(0);
                    cell.setShadowOffsetX(0);
                    cell.setShadowOffsetY(2);
                    cell.setShadowRadius(2);
                    // Gradient preset types 6 to 14 each pair a border of width 1 with a specific
                    // border color and glow color; other types keep only the small shadow set
                    // above.
                    if (typeId == 6) { //设置描边与荧光
                        cell.setBorderWidth(1);
                        cell.setBorderColor("#001070");
                        cell.setGlow(true);
                        cell.setShadowColor("#9CBDFF");
                    } else if (typeId == 7) {
                        cell.setBorderWidth(1);
                        cell.setBorderColor("#082167");
                        cell.setGlow(true);
                        cell.setShadowColor("#808601FF");
                    } else if (typeId == 8) {
                        cell.setBorderWidth(1);
                        cell.setBorderColor("#084E4F");
                        cell.setGlow(true);
                        cell.setShadowColor("#21F552");
                    } else if (typeId == 9) {
                        cell.setBorderWidth(1);
                        cell.setBorderColor("#BA0CA4");
                        cell.setGlow(true);
                        cell.setShadowColor("#80FFACAC");
                    } else if (typeId == 10) {
                        cell.setBorderWidth(1);
                        cell.setBorderColor("#A46C3A");
                        cell.setGlow(true);
                        cell.setShadowColor("#80FFB195");
                    } else if (typeId == 11) {
                        cell.setBorderWidth(1);
                        cell.setBorderColor("#FFFFFF");
                        cell.setGlow(true);
                        cell.setShadowColor("#2990F6");
                    } else if (typeId == 12) {
                        cell.setBorderWidth(1);
                        cell.setBorderColor("#E8FF84");
                        cell.setGlow(true);
                        cell.setShadowColor("#8000C681");
                    } else if (typeId == 13) {
                        cell.setBorderWidth(1);
                        cell.setBorderColor("#FFFFFF");
                        cell.setGlow(true);
                        cell.setShadowColor("#89FFF0");
                    } else if (typeId == 14) {
                        cell.setBorderWidth(1);
                        cell.setBorderColor("#FFFFFF");
                        cell.setGlow(true);
                        cell.setShadowColor("#000000");
                    }
                }
            }
        } else if (id == 1) {//整行渐变
            String[] colors = parts[1].split(",");
            List<Subtitle> subtitles = av.getSubtitles();
            for (int i = 0; i < subtitles.size(); i++) {
                Subtitle line = subtitles.get(i);
                line.setWordEdit(false);
                line.setRenderMode(id);
                line.setGradient(true);
                line.setGradientColors(colors);
            }
        } else {
            List<Subtitle> subtitles = av.getSubtitles();
            for (int i = 0; i < subtitles.size(); i++) {
                Subtitle line = subtitles.get(i);
                line.getSubLetters().clear();
                line.setWordEdit(false);
                line.setRenderMode(id);
                line.setGradient(false);
                line.setGlow(false);
                line.setBorderWidth(0);
                line.setColor("#FEE231");
                line.setShadowOffsetX(0);
                line.setShadowOffsetY(2);
                line.setShadowRadius(2);
                //设置预定义的颜色、描边与荧光
                if (typeId == 15) {
                    line.setColor("#F90000");
                    line.setBorderWidth(1);
                    line.setBorderColor("#2C0202");
                    line.setGlow(true);
                    line.setShadowColor("#FFE807");
                } else if (typeId == 16) {
                    line.setColor("#FFFFFF");
                    line.setBorderWidth(1);
                    line.setBorderColor("#000000");
                    line.setGlow(true);
                    line.setShadowColor("#FF8D00");
                } else if (typeId == 17) {
                    line.setColor("#FFFFFF");
                    line.setBorderWidth(1);
                    line.setBorderColor("#000000");
                    line.setGlow(true);
                    line.setShadowColor("#00FF3B");
                } else {
                    line.setShadowOffsetX(0);
                    line.setShadowOffsetY(0);
                    line.setShadowRadius(0);
                    line.setGradient(false);
                    line.setGlow(false);
                    line.setBorderWidth(0);
                }
            }
        }

        refreshPreview(false);
    }

    /**
     * 拼接原文字幕文本
     *
     * @return
     */
    private String joinSubtitleText() {
        // Joins only original (non-translated) lines with newlines and drops the final newline:
        // "a" and "b" give "a\nb", and no lines give "". applyForeignLines splits the returned
        // text on the same newline to pair lines back up by position.
        StringBuffer content = new StringBuffer();
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null && subtitles.size() > 0) {
            for (int i = 0; i < subtitles.size(); i++) {
                if (!subtitles.get(i).isforeign()) {
                    content.append(subtitles.get(i).getText());
                    content.append("\n");
                }
            }
        }
        return content.length() > 0 ? content.substring(0, content.length() - 1) : "";
    }

    /**
     * Used for the delayed first preview; it always restarts with applyLine true.
     */
    private void refreshPreviewNow() {
        restartPreview(true);
    }

    /**
     * The title bar's back arrow follows the same panel-closing and save-prompt path as the system
     * back key.
     */
    private void onTitleBarBack(View v) {
        onBackPressed();
    }

    /**
     * 添加指示灯
     *
     * @param config
     */
    private void addIndicator(SettingIndicatorView.IndicatorConfig config) {
        // Needs at least one subtitle. Times go from milliseconds to microseconds (1500 becomes
        // 1500000). The player returns false when an indicator already exists, which produces a
        // toast; the preview is restarted in either case.
        Bitmap bitmap = config.getBitmap();
        int indicatorCount = config.getCount();
        int shapeType = config.getShapeType();
        if (player != null) {
            if (av.getSubtitles() == null || av.getSubtitles().size() <= 0) {
                ToastUtils.showShort("没有歌词，无法添加指示灯");
                return;
            }
            boolean success = player.addIndicator(bitmap, indicatorCount, shapeType, config.getBeginTime() * 1000L, config.getEndTime() * 1000L);
            if (!success) {
                ToastUtils.showShort("您已添加了指示灯，不能重复添加！");
            }
            restartPreview(true);
        }
    }

    ///////////////////////////////////////////////////
    // setting panels
    ///////////////////////////////////////////////////

    private void hideMenu() {
        // Shrinks the menu panel back over 300 ms; the player scales from scaleYX back to 1. With
        // a 1200 px player and a 300 px rise, scaleYX is 900 / 1200 = 0.75. Views are removed only
        // after the panel has slid out.
        menuOpen = false;
        if (menuContentLayout.getChildCount() == 0) {
            return;
        }
        int height = menuContentLayout.getHeight();
        float menuHeight = menuLayout.getHeight();
        float translateY = height - menuHeight;
        float scaleYX = (float) (player.getHeight() - translateY) * 1.0f / player.getHeight();
        player.setPivotX(player.getWidth() / 2);
        player.setPivotY(0);
        ObjectAnimator rootAni = ObjectAnimator.ofFloat(bottomLayout, "translationY", -translateY, 0);
        ObjectAnimator xAni = ObjectAnimator.ofFloat(player, "scaleX", scaleYX, 1.0f);
        ObjectAnimator yAni = ObjectAnimator.ofFloat(player, "scaleY", scaleYX, 1.0f);
        ObjectAnimator panelAni = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, height);

        panelAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.removeAllViews();
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(rootAni, xAni, yAni, panelAni);
        set.start();
    }

    /**
     * Filled from an existing indicator before panel 10 opens, and passed to the panel each time
     * it is shown; null means the panel adds a new indicator.
     */
    private SettingIndicatorView.IndicatorConfig indicatorConfig;
    /**
     * Each panel is created once, on first use, and reused, so its starting values from the AV are
     * read only at creation; the indicator panel alone receives fresh data on every open. Codes 1
     * to 4 and 6 to 10 select panels; an unknown code still plays the open animation.
     */
    private void showMenuPanel(int panel) {
        menuOpen = true;
        switch (panel) {
            case 1:
                menuContentLayout.removeAllViews();
                if (colorSetting == null) {
                    colorSetting = new SettingColorView(this);
                    colorSetting.setupFragments(settingListener, av.getUiMenuMap());
                }
                menuContentLayout.addView(colorSetting);
                break;
            case 2:
                menuContentLayout.removeAllViews();
                if (effectSetting == null) {
                    effectSetting = new SettingEffectView(this);
                    effectSetting.setCaptionAlignIndex(av.getCaptionAlignIndex());
                    effectSetting.setWordMargin(av.getWordMargin());
                    effectSetting.setupFragments(settingListener, av.getUiMenuMap(), av.isKaraok2Line());
                    effectSetting.setEmojiIconSize(av.getEmojiIconSize());
                }
                menuContentLayout.addView(effectSetting);
                break;
            case 3:
                menuContentLayout.removeAllViews();
                if (backgroundSetting == null) {
                    backgroundSetting = new SettingBackgroundView(this);
                    backgroundSetting.setFilterEnabled(true);
                    backgroundSetting.setAvType(av.getType());
                    backgroundSetting.setUpWithParams(settingListener, av.getUiMenuMap());
                }
                menuContentLayout.addView(backgroundSetting);
                break;
            case 4:
                menuContentLayout.removeAllViews();
                if (musicSetting == null) {
                    musicSetting = new SettingMusicView(this);
                    musicSetting.setUp(settingListener);
                    musicSetting.setMusic(av.getMusic(), av.getVolume(), (int) av.getDuration() / 1000);

                }
                menuContentLayout.addView(musicSetting);
                break;
            case 6:
                menuContentLayout.removeAllViews();
                if (scaleSetting == null) {
                    scaleSetting = new SettingScaleView(this);
                    scaleSetting.setUp(settingListener);
                    scaleSetting.setScaleRatio(scaleRatio);
                }
                menuContentLayout.addView(scaleSetting);
                break;
            case 7:
                menuContentLayout.removeAllViews();
                if (openAnimationSetting == null) {
                    openAnimationSetting = new SettingOpenAnimationView(this);
                    openAnimationSetting.setUp(settingListener);
                    openAnimationSetting.setAnimation(openAnimation);

                }
                menuContentLayout.addView(openAnimationSetting);
                break;
            case 8:
                menuContentLayout.removeAllViews();
                if (timerStyleSetting == null) {
                    timerStyleSetting = new SettingTimerStyleView(this);
                    timerStyleSetting.setUpPages(timerListener, av.getUiMenuMap());
                }
                menuContentLayout.addView(timerStyleSetting);
                break;
            case 9:
                menuContentLayout.removeAllViews();
                if (progressBarSetting == null) {
                    progressBarSetting = new SettingProgressBarView(this);
                    progressBarSetting.setUpWithOptions(settingListener, av.getUiMenuMap());
                }
                menuContentLayout.addView(progressBarSetting);
                break;
            case 10:
                menuContentLayout.removeAllViews();
                if (indicatorSetting == null) {
                    indicatorSetting = new SettingIndicatorView(this);
                    indicatorSetting.setup(indicatorListener, av.getUiMenuMap());
                }
                indicatorSetting.setIndicatorConfig(indicatorConfig);
                menuContentLayout.addView(indicatorSetting);
                break;
        }

        // Every menu panel opens to a fixed 200 dp; the bottom area rises by that height minus the
        // menu bar, and the player shrinks by the same fraction so it stays above the panel.
        int height = ScreenUtils.dpToPx(this, 200);
        float menuHeight = menuLayout.getHeight();
        float translateY = height - menuHeight;
        float scaleYX = (float) (player.getHeight() - translateY) * 1.0f / player.getHeight();
        player.setPivotX(player.getWidth() / 2);
        player.setPivotY(0);
        ObjectAnimator rootAni = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, -translateY);
        ObjectAnimator xAni = ObjectAnimator.ofFloat(player, "scaleX", 1.0f, scaleYX);
        ObjectAnimator yAni = ObjectAnimator.ofFloat(player, "scaleY", 1.0f, scaleYX);
        ObjectAnimator panelAni = ObjectAnimator.ofFloat(menuContentLayout, "translationY", height, 0);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(rootAni, xAni, yAni, panelAni);
        set.start();

    }

    /**
     * Stores the emoji size, turns karaoke off and sets the fixed emoji color on every line; with
     * translations active (effect 22) it warns but still applies.
     */
    private void applyEmojiIconSize(int emojiIconSize) {
        if (av.getTextEffect() == 22) {
            showToast("音符跳动不支持与字幕双语同时使用");
        }
        av.setEmojiIconSize(emojiIconSize);
        List<Subtitle> lines = av.getSubtitles();
        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                lines.get(i).setKaraoke(false);
                lines.get(i).setEmojiColor("#FF4950");
            }
        }
        refreshPreview(false);
    }

    /**
     * Type 0 resets the style fields; types 1 to 6 toggle one attribute from selected (border and
     * shadow use 5 or 0, and bold is stored inverted through setSolid). Choosing vertical text
     * while effect 13 is active shows a toast, but the flag is still set.
     */
    private void applySubtitleStyle(int type, boolean selected) {
        List<Subtitle> list = av.getSubtitles();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {

                if (type == 0) {
                    list.get(i).setBorderWidth(0);
                    list.get(i).setColor("#FEE231");
                    list.get(i).setSolid(true);
                    list.get(i).setSlant(false);
                    list.get(i).setShadowRadius(0);
                    list.get(i).setUnderlined(false);
                    list.get(i).setVertical(false);
                } else {
                    if (type == 1) {
                        //描边
                        list.get(i).setBorderWidth(selected ? 5 : 0);
                    } else if (type == 2) {
                        //加粗
                        list.get(i).setSolid(!selected);

                    } else if (type == 3) {
                        //斜体
                        list.get(i).setSlant(selected);

                    } else if (type == 4) {
                        //阴影
                        list.get(i).setShadowRadius(selected ? 5 : 0);
                    } else if (type == 5) {
                        //下划线
                        list.get(i).setUnderlined(selected);
                    } else if (type == 6) {
                        //竖排
                        list.get(i).setVertical(selected);
                    }
                }
            }
            if (type == 6 && selected && av.getTextEffect() == 13) {
                showToast("设置无效，字幕竖排不能与音符跳动同时存在");
            }
        }
        refreshPreview(false);
    }

    /**
     * The volume is stored first in every case. For type 4 the music becomes the AV's audio track,
     * the duration is read from the audio, the subtitles are rebuilt from the music's lyric
     * starting at its clip start, and the method returns after a full refresh. Other types use the
     * music only if the file exists and probes successfully, with its positions multiplied by
     * 1000.
     */
    private void applyMusic(float volume, Music music) {
        av.setVolume(volume);
        if (audioConfig == null) {
            audioConfig = new AudioConfig();
        }
        audioConfig.mOrgVolume = volume;
        if (music != null) {
            if (av.getType() == 4) { //音乐视频类型
                av.setAudioPath(music.getPath());
                MediaInfo mediaInfo = new MediaInfo(av.getAudioPath());
                if (mediaInfo.prepare()) {    //根据音频轨道时长，设置音乐视频时长
                    av.setDuration((long) (mediaInfo.aDuration * 1000));
                }
                av.getSubtitles().clear();
                av.getSubtitles().addAll(buildSubtitles(music.getLyric(), music.getClipStartPosition(), av.getDuration()));
                refreshPreview(true);
                return;
            } else {
                String path = music.getPath();
                if (FileUtils.isFileExists(path)) {
                    MediaInfo mediaInfo = new MediaInfo(music.getPath());
                    if (mediaInfo.prepare()) {
                        av.setMusic(music);
                        audioConfig.setAudioPath(music.getPath());
                        audioConfig.setAudioVolume(music.getVolume());
                        audioConfig.setStartPosition(music.getStartPosition() * 1000);
                        audioConfig.setEndPosition(music.getEndPosition() * 1000);
                        LogUtils.logDebug("weiyk", "音乐时长：" + music.getEndPosition() + " 起始位置：" + music.getStartPosition());
                    } else {
                        ToastUtils.showShort("音乐文件格式不支持");
                    }
                }
            }
        }
        LogUtils.logError("weiyk", "设置音乐.原声：" + audioConfig.mOrgVolume + " 音乐：" + audioConfig.mAudioVolume + " " + audioConfig.mAudioPath);
        restartPreview(false);
    }

    /**
     * Returns the indicator already placed on the player, or null when there is none or no player.
     */
    private IndicatorInfo findIndicatorInfo() {
        if (player != null) {
            return player.getIndicatorInfo();
        }
        return null;
    }

    /**
     * Updates the selected indicator in place (milliseconds to microseconds) and only redraws the
     * player, without a restart.
     */
    private void updateIndicator(IndicatorInfo selectedIndicatorInfo, SettingIndicatorView.IndicatorConfig config) {
        selectedIndicatorInfo.onChange(config.getBitmap(), config.getCount(), config.getShapeType(), config.getBeginTime() * 1000L, config.getEndTime() * 1000L);
        if (player != null) {
            player.postInvalidate();
        }
    }

    /**
     * An empty path clears the 3D video; a missing or unreadable folder leaves it unchanged. Files
     * are sorted into three slots: a name ending in mask.mp4 goes to 1, any other .mp4 to 0 and
     * .png to 2, with the last listed file winning each slot. All three slots must be filled;
     * del3d then applies the image as the image background.
     */
    private void load3dBackground(String path, boolean del3d) {
        if (TextUtils.isEmpty(path)) {
            video3d = null;
        } else {
            File folder = new File(path);
            if (!folder.exists()) {
                return;
            }

            File[] files = folder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.endsWith(".png") || name.endsWith(".mp4")) {
                        return true;
                    }
                    return false;
                }
            });
            if (files == null) {
                return;
            }
            HashMap<Integer, String> map = new HashMap<>();
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".mp4")) {
                    if (name.endsWith("mask.mp4")) {
                        map.put(1, file.getPath());
                    } else {
                        map.put(0, file.getPath());

                    }
                } else if (name.endsWith(".png")) {
                    map.put(2, file.getPath());
                }
            }
            if (map.size() == 3) {
                if (video3d == null) {
                    video3d = new Video3D(map.get(0), map.get(1));
                } else {
                    video3d.setVideoPath(map.get(0));
                    video3d.setMaskVideoPath(map.get(1));
                }

                if (del3d) {
                    applyBackgroundValue(2, map.get(2));
                }
            } else {
                LogUtils.logError("weiyk", "3D环绕背景设置失败，文件缺失");
            }
        }
    }

    /**
     * Sets the chosen color on the timer only when a timer is selected.
     */
    private void applyTimerListener(String name) {
        if (selectedEditInfo != null && selectedEditInfo instanceof TimeInfo) {
            ((TimeInfo) selectedEditInfo).setTextColor(name);

        }
    }

    /**
     * Working copy of the opening animation, read by restartPreview and kept equal to the AV's
     * values by actions 43 and 44.
     */
    private OpenAnimationConfig openAnimation;
    /**
     * The timer or indicator last tapped on the player; timer and indicator edits apply only when
     * it has the matching type.
     */
    private EditInfo selectedEditInfo;
    private AudioConfig audioConfig;
    private VideoBackground videoBackground;
    private RongTu rongTu;
    private Video3D video3d;
    /**
     * The title being edited; updateTitle removes this one, not the title at titleIndex, when the
     * text is left empty.
     */
    private Subtitle currentTitle;
    /**
     * Position of the edited title in av.getTitles(); every title action checks it against the
     * list size before use.
     */
    private int titleIndex;

    /**
     * Assigned in initViews; panels receive it when they are first built, which always happens
     * after that.
     */
    private ItemClickCallback settingListener;
    /**
     * Timer panel actions: 2 picks a font (request code 4 for a file), 3 and 7 both set the timer
     * color, 100 closes the menu.
     */
    private ItemClickCallback timerListener = new ItemClickCallback() {
        @Override
        public void onItemClick(int action, Object obj) {
            switch (action) {
                case 2:
                    TextFont font = (TextFont) obj;
                    if (font.getType() == 0) {
                        applyFontPath(font.getPath());
                    } else if (font.getType() == 1) {
                        pickFontFile(4);
                    }
                    break;
                case 3:
                    applyTimerListener(((SettingItem) obj).getValue());
                    break;
                case 7:
                    applyTimerListener(((SettingItem) obj).getValue());
                    break;
                case 100:
                    hideMenu();
                    break;
            }
        }
    };

    /**
     * Action 100 closes the panel and adds a new indicator, which requires a chosen bitmap; action
     * 50 edits the existing indicator live, and only while one is selected and was loaded into
     * indicatorConfig.
     */
    private ItemClickCallback indicatorListener = new ItemClickCallback() {
        @Override
        public void onItemClick(int action, Object obj) {
            switch (action) {
                case 100:
                    hideMenu();
                    SettingIndicatorView.IndicatorConfig config = (SettingIndicatorView.IndicatorConfig) obj;
                    if (config != null) {
                        if (config.getBitmap() == null) {
                            ToastUtils.showShort("请选择指示灯");
                        } else {
                            addIndicator(config);
                        }
                    }
                    break;
                case 50:
                    config = (SettingIndicatorView.IndicatorConfig) obj;
                    if (config != null && indicatorConfig != null && selectedEditInfo instanceof IndicatorInfo) {
                        updateIndicator((IndicatorInfo) selectedEditInfo, config);
                    }
                    break;
            }
        }
    };

    /**
     * Sends the joined original text with source language "cn" and the given target code; empty
     * text sends nothing. The dialog is dismissed on success, error and completion. A response
     * with data is applied through applyForeignLines; a missing response or data shows a toast.
     */
    public void translateSubtitles(String langCode, String offlineSubtitles) {
        if (!TextUtils.isEmpty(offlineSubtitles)) {
            showProgressDialog("双语字幕转换中");
            TranslateRequest message = new TranslateRequest();
            message.setFromLang("cn");
            message.setToLang(langCode);
            message.setSource(offlineSubtitles);
            ObservableDecorator.decorate(ApiClient.getInstance().translate(message)).subscribe(new Subscriber<TranslateResponse>() {
                @Override
                public void onCompleted() {
                    dismissProgressDialog();
                }

                @Override
                public void onError(Throwable e) {
                    showToast("服务连接失败，请稍后重试~");
                    dismissProgressDialog();
                    e.printStackTrace();
                }

                @Override
                public void onNext(TranslateResponse response) {
                    dismissProgressDialog();
                    if (response != null) {
                        TextTranslate text = response.getData();
                        if (text != null) {
                            applyForeignLines(text.getDestination());
                        } else {
                            showToast("服务连接失败，请稍后重试~");
                        }
                    } else {
                        showToast("服务连接失败，请稍后重试~");
                    }

                }
            });

        }
    }

    ///////////////////////////////////////////////////////////////
    // event bus
    ///////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        // Delivered on the main thread. A save success stores the AV as a draft, clears the cache
        // and closes the screen; a cancel restarts the preview.
        if (event.getCode() == MessageEvent.SAVE_SUCCESS) {
            if (av != null) {
                LocalData.get().saveAVToDraft(av);
                LocalData.get().saveCacheAV(null);
            }
            finish();
        } else if (event.getCode() == MessageEvent.SAVE_CANCEL) {
            restartPreview(true);
        }
    }
}

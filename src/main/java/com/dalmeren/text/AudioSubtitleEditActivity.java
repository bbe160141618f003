/*
 * Drives an editing screen for a text video: a recorded audio track with timed subtitles and
 * titles drawn over a chosen background. The screen keeps one project object, av, as the single
 * source of truth. Every settings panel, sub-screen result and dialog writes its change into av.
 * The code then rebuilds the subtitleLines and titleLines render lists from it and calls
 * restartPlayer, which hands everything to the preview player and caches av on a background
 * thread. From the same state the screen can save a draft, render a final video, or delete the
 * project's files.
 */
package com.dalmeren.text;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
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

import com.blankj.utilcode.util.ToastUtils;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.LoadingDialog;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.ResolutionDialog;
import com.dalmeren.component.frames.AudioPreviewProgressBar;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.logo.model.LogoElement;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ApiClient;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.SubtitleEditActivity;
import com.dalmeren.subtitles.TextEditActivity2;
import com.dalmeren.subtitles.callback.ItemClickCallback;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.AVBackground;
import com.dalmeren.subtitles.entity.StyleEntity;
import com.dalmeren.subtitles.entity.TextFont;
import com.dalmeren.subtitles.entity.TextTranslate;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.subtitles.entity.SubLetter;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.entity.TranslateRequest;
import com.dalmeren.subtitles.entity.TranslateResponse;
import com.dalmeren.subtitles.entity.TitleAnimation;
import com.dalmeren.subtitles.subviews.AudioSettingBackgroundView;
import com.dalmeren.subtitles.subviews.AudioSettingEffectView;
import com.dalmeren.subtitles.subviews.AudioSettingStyleView;
import com.dalmeren.subtitles.subviews.SettingMusicView;
import com.dalmeren.subtitles.subviews.SettingScaleFragment;
import com.dalmeren.subtitles.subviews.SettingScaleView;
import com.dalmeren.subtitles.subviews.SettingTitleView;
import com.dalmeren.subtitles.subviews.VoiceChangeEffectView;
import com.dalmeren.text.impl.VoiceChangeTask;
import com.dalmeren.text.impl.VoiceType;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.R;
import com.dalmeren.util.BitmapUtils;
import com.dalmeren.util.CommUtil;
import com.dalmeren.util.DisplayUtils;
import com.dalmeren.util.FileUtils;
import com.dalmeren.util.GsonUtils;
import com.dalmeren.util.LogUtils;
import com.dalmeren.util.ResUtils;
import com.dalmeren.util.ScreenUtils;
import com.dalmeren.util.UID;
import com.lansosdk.box.OnLanSongSDKCompletedListener;
import com.lansosdk.box.OnLanSongSDKErrorListener;
import com.lansosdk.box.OnLanSongSDKProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.valnero.animation.data.AudioConfig;
import com.valnero.animation.data.BitmapBackground;
import com.valnero.animation.data.ColorBackground;
import com.valnero.animation.data.EditInfo;
import com.valnero.animation.data.GifBackground;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.LogoInfo;
import com.valnero.animation.data.MvBackground;
import com.valnero.animation.data.RongTu;
import com.valnero.animation.data.VideoBackground;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.widget.DrawPadViewPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.functions.Action1;

public class AudioSubtitleEditActivity extends BaseActivity {

    /**
     * Preview surface; it receives line lists, background, audio settings and scale ratio on every
     * restartPlayer call and reports taps on titles and subtitles back through its edit listener.
     */
    DrawPadViewPlayer playerView;
    ViewGroup menuLayout;
    AudioPreviewProgressBar progressBar;
    LinearLayout bottomLayout;
    LinearLayout menuContentLayout;

    /**
     * Reassigned each time the title editor opens or closes, so they only hold the most recent
     * animation.
     */
    private ObjectAnimator showBottomAnim, hideBottomAnim;
    private ObjectAnimator showProgressAnim, hideProgressAnim;
    private ObjectAnimator showMenuAnim, hideMenuAnim;
    private AnimatorSet showEditorSet;    //显示标题编辑器动画
    private AnimatorSet hideEditorSet;

    private AudioSettingStyleView styleSettingView;
    private AudioSettingEffectView effectSettingView;
    private AudioSettingBackgroundView backgroundSettingView;
    private SettingTitleView titleSettingView;
    private VoiceChangeEffectView voiceSettingView;
    private SettingMusicView musicSettingView;
    private SettingScaleView scaleSettingView;
    /**
     * The two flags decide what the back key closes first: the settings panel, then the title
     * editor, and only after that the save-to-draft prompt.
     */
    private boolean settingMenuShown = false;
    private boolean titleEditorShown = false;

    private AV av;
    /**
     * Captured once in initViews and never changed. Voice conversion always starts from this file,
     * and choosing the original voice restores it into av.
     */
    private String audioPath;  //原始音频路径
    /**
     * Used only by createBackground, to pull the video track out of a video background file.
     */
    private VideoEditor videoEditor = new VideoEditor();
    /**
     * Main background and the separate overlay layer; each is rebuilt from av by createBackground
     * or createRongTu whenever setBackground changes the matching AVBackground.
     */
    private VideoBackground background;
    private RongTu rongTu;
    /**
     * Render forms of av's subtitles and titles, built by toLineInfo; they go stale after any edit
     * to av until refreshSubtitleLines or refreshTitleLines runs.
     */
    private ArrayList<LineInfo> subtitleLines = new ArrayList<>();
    private ArrayList<LineInfo> titleLines = new ArrayList<>();
    private AudioConfig audioConfig;    //音乐
    /**
     * Title currently open in the title editor. onBackPressed and updateTitle delete it while its
     * text still equals the default placeholder text.
     */
    private Subtitle placeholderTitle;  //当前正在编辑的标题
    /**
     * Index into av.getTitles(); every title setting checks it is in range first, because
     * indexOfTitleById returns -1 for an unknown id.
     */
    private int selectedTitleIndex;    //当前选中的标题
    /**
     * Main-thread handler for delayed work; onDestroy removes all of its pending callbacks so none
     * of them runs after the screen is gone.
     */
    private Handler handler = new Handler();
    private ItemClickCallback settingListener;
    /**
     * Output aspect ratio pushed to the player before each restart; it comes from av at start-up
     * and from the ratio panel (action 42) afterwards.
     */
    private float scaleRatio = 0f;

    /**
     * Launches the editor with the project under the "av" extra. fromDraft is read back as
     * "isDraft": it skips the default style at start-up and stops project files from being deleted
     * when the user exits without saving.
     */
    @Keep
    public static void start(Activity activity, AV av, boolean fromDraft) {
        Intent intent = new Intent(activity, AudioSubtitleEditActivity.class);
        intent.putExtra("av", av);
        intent.putExtra("isDraft", fromDraft);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews() {
        // Save opens a resolution picker; the chosen integer becomes the output width for
        // composeVideo, and the preview progress bar is paused while rendering runs.
        setTitleBar("文字视频", v -> onBackClicked(v))
                .setRightText("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ResolutionDialog(AudioSubtitleEditActivity.this, new Action1<Integer>() {
                            @Override
                            public void call(Integer integer) {
                                showProgressDialog(false, "视频合成中，进度0%");
                                composeVideo(integer);
                                progressBar.pause();
                            }
                        }).show();
                    }
                })
                .setRightText2("比例", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSettingPanel(6);
                    }
                })
                .setRightText2Color(getResources().getColor(R.color.colorAccent));
        playerView = (DrawPadViewPlayer) findViewById(R.id.drawpadview_player);
        menuLayout = (ViewGroup) findViewById(R.id.menuLayout);
        progressBar = (AudioPreviewProgressBar) findViewById(R.id.videoFrameProgressbar);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        menuContentLayout = (LinearLayout) findViewById(R.id.menuContentLayout);

        //设置
        findViewById(R.id.menuText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 links this launch to the first branch of onActivityResult, which
                // replaces av with the edited copy returned from the subtitle editor.
                SubtitleEditActivity.launch(activity, av, 1);
            }
        });
        findViewById(R.id.menuStyle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The numbers passed to showSettingPanel choose which panel is put into
                // menuContentLayout; each shown panel reports back through settingListener.
                showSettingPanel(1);
            }
        });
        findViewById(R.id.text_video_edit_tiezhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingPanel(2);
            }
        });
        findViewById(R.id.text_video_edit_biansheng).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingPanel(5);
            }
        });
        findViewById(R.id.text_video_edit_yinyue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingPanel(4);
            }
        });
        findViewById(R.id.menuBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingPanel(3);
            }
        });

        // The project must be present in the intent; the log call and every later step dereference
        // av without a null check.
        av = (AV) getIntent().getSerializableExtra("av");
        LogUtils.logError("textvideo", "编辑视频AV:" + av.toString());
        audioPath = av.getAudioPath(); //录音路径

        //预览监听
        playerView.setPreviewListener(new DrawPadViewPlayer.PreviewListener() {
            @Override
            public void onProgress(final float progress, float duration) {
                // Progress may be reported off the main thread, so the progress bar update is
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AudioSubtitleEditActivity.this.progressBar.updateProgress(progress);
                    }
                });
            }
        });
        //准备完毕回调
        playerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Duration is divided by 1000 for the progress bar, e.g. 45000 becomes 45.
                progressBar.setPlayer(playerView, av.getDuration() / 1000);
            }
        });

        //播放完毕回调
        playerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Restarting on completion makes the preview loop; the play icon is shown first so
                // the control reflects the new pass.
                progressBar.showPlayIcon();
                playerView.restart();
            }
        });

        //预览控制
        playerView.setPlayerController(progressBar);
        //编辑监听
        playerView.setEditListener(new DrawPadViewPlayer.EditListener() {
            @Override
            public void onEdit(String id, boolean isTitle) {
                // A tapped title opens the inline title editor only when its id is still in av's
                // title list. A tapped subtitle opens the full text editor with request code 4098,
                // which onActivityResult handles.
                if (isTitle) {
                    selectedTitleIndex = indexOfTitleById(id);
                    if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
                        editTitle(av.getTitles().get(selectedTitleIndex));
                    }
                } else {
                    Subtitle subtitle = findSubtitleById(id);
                    if(subtitle!=null)
                        TextEditActivity2.startForResult(activity, subtitle, 4098);
                }
            }

            @Override
            public void onEdit(EditInfo info) {
            }

            @Override
            public void onDeleteEditInfo(EditInfo info) {
                // Removal only sets a flag on the edit info after the user confirms; nothing in av
                // changes here.
                new PromptDialog(activity, "确定删除吗？", (dialog, isConfirm) -> {
                    dialog.dismiss();
                    if (isConfirm) {
                        info.setRemoved(true);
                    }
                }).show();
            }

            @Override
            public void onDelete(String id, boolean isTitle) {
                //确认删除
                if (isTitle) {
                    hideTitleEditor();
                    deleteTitle(id);
                }
            }
        });

        //点击素材条目
        settingListener = new ItemClickCallback() {
            // One callback shared by all settings panels and the title editor. The action code
            // selects what to change, and value carries a SettingItem, TextFont, StyleEntity,
            // VoiceType or Bundle depending on the code, so the cast in each branch must match the
            // sender.
            @Override
            public void onItemClick(int action, Object value) {
                LogUtils.logError("textvideo", "SettingChangedListener=>action:" + action);
                switch (action) {
                    //1.文字---------------------------------------------------------------------
                    case 1:    //题字颜色
                        SettingItem colorItem = (SettingItem) value;
                        applyColorList(colorItem.getValue());
                        break;
                    case 2:   //题字字体
                        TextFont textFont = (TextFont) value;
                        // Type 0 fonts carry a usable path and are applied at once. Type 1 opens
                        // the system file picker with request code 2, so the chosen file arrives
                        // in onFontPicked as a subtitle font.
                        if (textFont.getType() == 0) {
                            applySubtitleFont(textFont.getPath());
                        } else {
                            if (textFont.getType() == 1) {
                                pickFile(2);
                            }
                        }
                        break;
                    case 3: //渐变
                        SettingItem gradientItem = (SettingItem) value;
                        applyGradientColors(gradientItem.getValue());
                        break;
                    case 4:   //题字蒙版
                        SettingItem maskItem = (SettingItem) value;
                        applyMask(maskItem.getValue());
                        break;

                    //2.题字-------------------------------------------------------------------
                    case 101:   //修改标题
                        // While the soft keyboard is up, the first confirm only hides it and
                        // leaves the editor open; a second confirm then applies the title.
                        if (DisplayUtils.isSoftInputShown(activity)) {
                            DisplayUtils.hideSoftInput(activity);
                            break;
                        }
                        hideTitleEditor();
                        Bundle bundle = (Bundle) value;
                        if (bundle != null) {
                            String title = bundle.getString("content");
                            long start = bundle.getLong("start");
                            long end = bundle.getLong("end");
                            TitleAnimation animation = (TitleAnimation) bundle.getSerializable("titleAnimation");
                            // The bundle is read before updateTitle, which applies the values 300
                            // ms later to whatever selectedTitleIndex points at then.
                            updateTitle(title, start, end, animation);
                        }
                        break;
                    case 23: //标题模板
                        SettingItem templateItem = (SettingItem) value;
                        // Each title branch below edits only the selected title and then calls
                        // refreshTitles, which rebuilds the title lines and restarts preview with
                        // the beat track reset.
                        if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
                            av.getTitles().get(selectedTitleIndex).setTitleTemplateId(templateItem.getValue());
                            refreshTitles();
                        }
                        break;
                    case 29: //标题字体
                        TextFont titleFont = (TextFont) value;
                        if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
                            av.getTitles().get(selectedTitleIndex).setTypeface(titleFont.getPath());
                            refreshTitles();
                        }
                        // After the typeface is stored on the selected title, a type 0 font is
                        // applied again through applyTitleFont. A type 1 font opens the picker
                        // with request code 3 instead, so the picked file is used as a title font.
                        if (titleFont.getType() == 0) {
                            applyTitleFont(titleFont.getPath());
                        } else {
                            if (titleFont.getType() == 1) {
                                pickFile(3);
                            }
                        }
                        break;
                    case 30:   //标题大小
                        SettingItem sizeItem = (SettingItem) value;
                        if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
                            String sizeValue = sizeItem.getValue();
                            if (!TextUtils.isEmpty(sizeValue)) {
                                // Parsing runs only for a non-empty value; non-numeric text would
                                // throw NumberFormatException here.
                                int size = Integer.parseInt(sizeValue);
                                av.getTitles().get(selectedTitleIndex).setSize(size);
                                refreshTitles();
                            }
                        }
                        break;
                    case 27: //标题颜色
                        SettingItem titleColorItem = (SettingItem) value;
                        if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
                            av.getTitles().get(selectedTitleIndex).setGradient(false);
                            av.getTitles().get(selectedTitleIndex).setColor(titleColorItem.getValue());
                            refreshTitles();
                        }
                        break;
                    case 28://标题渐变
                        SettingItem titleGradientItem = (SettingItem) value;
                        if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
                            String colorValue = titleGradientItem.getValue();
                            // Any number of comma-separated colours is stored here, unlike the
                            // subtitle gradient, which needs exactly two.
                            String[] gradientColors = colorValue.split(",");
                            av.getTitles().get(selectedTitleIndex).setGradient(true);
                            av.getTitles().get(selectedTitleIndex).setGradientColors(gradientColors);
                            refreshTitles();
                        }
                        break;
                    case 26:   //标题阴影
                        SettingItem shadowItem = (SettingItem) value;
                        if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
                            // The shadow colour is set in both cases, but a clear action makes it
                            // invisible by dropping the radius to 0 instead of 5.
                            av.getTitles().get(selectedTitleIndex).setShadowRadius(shadowItem.getAction() == SettingItem.ACTION_CLEAR ? 0f : 5f);
                            av.getTitles().get(selectedTitleIndex).setShadowColor(shadowItem.getValue());
                            refreshTitles();
                        }
                        break;
                    case 25: //标题边框颜色
                        SettingItem borderColorItem = (SettingItem) value;
                        if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
                            av.getTitles().get(selectedTitleIndex).setBorderColor(borderColorItem.getValue());
                            refreshTitles();
                        }
                        break;
                    case 24: //标题边框宽度
                        SettingItem borderWidthItem = (SettingItem) value;
                        if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
                            av.getTitles().get(selectedTitleIndex).setBorderWidth(Integer.parseInt(borderWidthItem.getValue()));
                            refreshTitles();
                        }
                        break;

                    //3.字幕---------------------------------------------------------------------
                    case 19:   //渲染样式
                        StyleEntity style = (StyleEntity) value;
                        applyAnimationStyle(style);
                        break;
                    case 15:   //卡拉OK
                        SettingItem karaokeItem = (SettingItem) value;
                        applyKaraoke(karaokeItem.getValue());
                        break;
                    case 16:   //双语样式
                        SettingItem subtitleItem = (SettingItem) value;
                        // An empty language value removes existing translations at once. Otherwise
                        // all subtitle texts are joined and sent to be translated into the chosen
                        // language, and applyBilingual runs when the response arrives.
                        if (TextUtils.isEmpty(subtitleItem.getValue())) {
                            applyBilingual("");
                        } else {
                            translateSubtitles(subtitleItem.getValue(), joinSubtitleText());
                        }
                        break;
                    case 17:   //文字特效
                        SettingItem effectItem = (SettingItem) value;
                        applyTextEffect(Integer.parseInt(effectItem.getValue()));
                        break;
                    case 18:   //音符效果
                        SettingItem emojiItem = (SettingItem) value;
                        applyTextEmoji(emojiItem.getValue());
                        break;
                    case 45:   //音符大小
                        SettingItem emojiSizeItem = (SettingItem) value;
                        applyEmojiSize(Integer.parseInt(emojiSizeItem.getValue()));
                        break;

                    //4.背景---------------------------------------------------------------------
                    case 11:
                        // Background changes rebuild the background object through setBackground
                        // and then restart preview. Only the video background (22) and the ratio
                        // change (42) pass true to restartPlayer.
                        SettingItem rongtuItem = (SettingItem) value;
                        setBackground(3, rongtuItem.getValue());
                        restartPlayer(false);
                        break;
                    case 7:   //颜色背景
                        SettingItem backgroundItem = (SettingItem) value;
                        setBackground(1, backgroundItem.getValue());
                        restartPlayer(false);
                        break;
                    case 8:
                    case 9:   //图片背景
                        SettingItem pictureItem = (SettingItem) value;
                        setBackground(2, pictureItem.getValue());
                        restartPlayer(false);
                        break;
                    case 10:
                    case 12:   //GIF
                        SettingItem gifItem = (SettingItem) value;
                        setBackground(4, gifItem.getValue());
                        restartPlayer(false);
                        break;
                    case 22:   //视频背景
                        SettingItem videoItem = (SettingItem) value;
                        setBackground(5, videoItem.getValue());
                        restartPlayer(true);
                        break;
                    case 42: //比例
                        // The panel sends a ratio index as text; SettingScaleFragment maps it to a
                        // ratio, which is kept both in the field used by the player and in av so
                        // it is saved with the project.
                        int scaleIndex = Integer.parseInt(((SettingItem) value).getValue());
                        scaleRatio = SettingScaleFragment.ratioForIndex(scaleIndex);
                        av.setScaleRatio(scaleRatio);
                        restartPlayer(true);
                        break;

                    //5.音乐---------------------------------------------------------------------
                    case 35:     //修改音乐
                        Bundle musicBundle = (Bundle) value;
                        if (musicBundle != null) {
                            float originalVolume = musicBundle.getFloat("volume");
                            Music music = (Music) musicBundle.getSerializable("music");
                            applyMusic(originalVolume, music);
                        }
                        break;

                    //6.变声
                    case 33:
                        VoiceType voiceType = (VoiceType) value;
                        // A null or original voice puts back the recording captured at start-up.
                        // The player is not restarted when av already points at it.
                        if (voiceType == null || voiceType.isOrigin()) {
                            if (TextUtils.equals(audioPath, av.getAudioPath()))
                                break;
                            av.setAudioPath(audioPath);
                            restartPlayer(true);
                        } else {
                            final LoadingDialog dialog = new LoadingDialog(AudioSubtitleEditActivity.this, "音频转换中...");
                            dialog.show();
                            // Conversion always reads from the original recording, so picking
                            // several voices in a row never converts an already converted file. On
                            // success av points at the new file and preview restarts; an empty
                            // result path only closes the loading dialog.
                            VoiceChangeTask task = new VoiceChangeTask(audioPath, new VoiceChangeTask.VoiceChangeListener() {
                                @Override
                                public void onVoiceChangeFinished(String absolutePath) {
                                    dialog.cancel();
                                    if (TextUtils.isEmpty(absolutePath))
                                        return;
                                    av.setAudioPath(absolutePath);
                                    restartPlayer(true);
                                }

                                @Override
                                public void onVoiceChangeFailed() {
                                    dialog.cancel();
                                    showToast("转换失败");
                                }
                            });
                            task.process(voiceType);
                        }
                        break;
                    //关闭
                    case 100:
                        hideSettingView();
                        break;
                }
            }
        };
        // Built after settingListener is assigned, because the title editor reports its changes
        // through that same callback.
        titleSettingView = new SettingTitleView(this, av.getDuration(), settingListener);

        //应用默认字体
        boolean isDraft = getIntent().getBooleanExtra("isDraft", false);
        // A new project gets the default font and size for all subtitles. A project reopened from
        // drafts keeps its saved styling. This must run before the first refreshSubtitleLines so
        // the lines pick up those defaults.
        if (!isDraft) {
            applyAnimationStyle(null);
        }

        //显示字幕
        refreshSubtitleLines();
        refreshTitleLines();

        //背景
        background = createBackground();
        rongTu = createRongTu();

        //音乐
        if (audioConfig == null)
            audioConfig = new AudioConfig();
        // Background music times are multiplied by 1000 before going to the audio config, e.g. a
        // start position of 3 becomes 3000.
        audioConfig.mOrgVolume = av.getVolume();
        Music music = av.getMusic();
        if (music != null) {
            audioConfig.mAudioPath = music.getPath();
            audioConfig.mAudioVolume = music.getVolume();
            audioConfig.setStartPosition(music.getStartPosition() * 1000);
            audioConfig.setEndPosition(music.getEndPosition() * 1000);
        }

        //比例
        scaleRatio = av.getScaleRatio();

        // The first preview starts 300 ms after setup rather than inline; restartPreview just
        // restarts with the beat track reset.
        playerView.postDelayed(() -> restartPreview(), 300);

        applyLogo();
    }

    private void restartPreview() {
        restartPlayer(true);
    }

    /**
     * Builds at most one logo bitmap from the stored logo setting and hands it to the player;
     * nothing is added when the setting is absent, switched off, or the bitmap could not be made.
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
                        // Text logos are drawn into a bitmap whose width grows with the text, 40
                        // px per character plus 40, e.g. 4 characters give 200 x 120.
                        logoBitmap = BitmapUtils.createTextBitmap(text.length() * 40 + 40,
                                120,
                                DisplayUtils.spToPx(activity, 16),
                                text);
                    }
                } else {
                    // An out-of-range image index falls back to the default logo resource instead
                    // of failing.
                    if (logoElement.getIndex() >= 0 && logoElement.getIndex() < logoElement.getImgs().size()) {
                        logoBitmap = BitmapUtils.decodeFile(logoElement.getImgs().get(logoElement.getIndex()),
                                135,
                                135);
                    } else {
                        logoBitmap = BitmapUtils.decodeResource(activity, DalmerenUI.getDefaultLogoResId());
                    }
                }
            } else {
                logoBitmap = BitmapUtils.decodeResource(activity, DalmerenUI.getDefaultLogoResId());
            }
            if (logoBitmap != null) {
                logoInfos.add(new LogoInfo(logoBitmap, logoElement.getPosition()));
                playerView.setLogoInfos(logoInfos);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes come from this screen: 1 from the subtitle editor, 2 and 3 from the font
        // picker, 4098 from the single-subtitle editor.
        switch (requestCode) {
            case 1:
                // The edited project is read 200 ms later and replaces av outright. The early
                // return skips the shared resume step, because restartPlayer already restarts
                // preview.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            av = (AV) data.getSerializableExtra("av");
                        }
                        refreshSubtitleLines();
                        restartPlayer(true);
                    }
                }, 200);
                return;
            case 2:
            case 3:
                // After a font pick the switch falls out to the shared step below, which restarts
                // preview if it is not playing.
                if (data != null) {
                    onFontPicked(requestCode, data.getData());
                }
                break;
            case 4098:
                // Only a successful result with data returns early. A cancelled edit falls through
                // to the delayed resume at the end of the method.
                if (resultCode == RESULT_OK && data != null) {
                    boolean hasEdit = data.getBooleanExtra("has_edit", false);
                    Subtitle subtitle = (Subtitle) data.getSerializableExtra("subtitle");
                    boolean applyAll = data.getBooleanExtra("apply_all", false);
                    if (hasEdit) {
                        saveSubtitleEdit(subtitle, applyAll);
                    } else {
                        restartPlayer(true);
                    }
                    return;
                }
        }
        //暂停后恢复
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!playerView.isPlaying())
                    playerView.restart();
            }
        }, 200);
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open settings panel closes first, then the title editor, and only when
        // neither is showing does back ask about saving to drafts.
        if (settingMenuShown) {
            hideSettingView();
            return;
        }
        if (titleEditorShown) {
            hideTitleEditor();
            //当前编辑的是默认标题，标题需要删除
            if (placeholderTitle != null && "点击添加标题".equals(placeholderTitle.getText())) {
                deleteTitle(placeholderTitle.getId());
            }
            return;
        }
        new PromptDialog(this, "是否保存到草稿箱",
                (dialog, isConfirm) -> onExitChoice(dialog, isConfirm)).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_subtitle_edit);
        sendUmengEvent(activity, "func_text_video");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressBar.initExecutors();
        // Drops delayed runnables such as pending title updates and result handling so none of
        // them runs against a destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        // Both outcomes do the same thing: store av as a draft, clear the cached copy and close
        // the screen.
        if (event.getCode() == MessageEvent.SAVE_SUCCESS) {
            if (av != null) {
                LocalData.get().saveAVToDraft(av);
                LocalData.get().saveCacheAV(null);
            }
            finish();
        } else if (event.getCode() == MessageEvent.SAVE_CANCEL) {
            if (av != null) {
                LocalData.get().saveAVToDraft(av);
                LocalData.get().saveCacheAV(null);
            }
            finish();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        pausePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the player also flips the progress control to its pause state so the two stay
        // in step when the screen returns.
        playerView.stop();
        progressBar.showPauseIcon();
    }

    /**
     * 显示标题设置编辑器
     */
    private void showTitleEditor() {
        // Guarded by titleEditorShown so repeated taps do not stack animations. The title settings
        // view replaces whatever panel menuContentLayout held, the bottom layout slides up into
        // place, the progress bar moves down by the menu height and the menu collapses vertically,
        // all within 300 ms.
        if (titleEditorShown)
            return;
        titleEditorShown = true;

        float menuHeight = menuLayout.getHeight();
        menuContentLayout.removeAllViews();
        menuContentLayout.addView(titleSettingView);
        showBottomAnim = ObjectAnimator.ofFloat(bottomLayout, "translationY", 1098, 0);
        showProgressAnim = ObjectAnimator.ofFloat(progressBar, "translationY", 0, menuHeight);
        showMenuAnim = ObjectAnimator.ofFloat(menuLayout, "scaleY", 1, 0);

        showEditorSet = new AnimatorSet();
        showEditorSet.setDuration(300);
        showEditorSet.playTogether(showBottomAnim, showProgressAnim, showMenuAnim);
        showEditorSet.start();
    }

    /**
     * 隐藏标题设置编辑器
     */
    private void hideTitleEditor() {
        // Reverses showTitleEditor using the editor's measured height. When the animation ends the
        // editor view is removed and the bottom layout's translation is reset to 0, so the next
        // panel starts from a neutral position.
        if (!titleEditorShown)
            return;
        titleEditorShown = false;

        int editorHeight = menuContentLayout.getHeight();
        float menuHeight = menuLayout.getHeight();
        hideBottomAnim = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, editorHeight);
        hideProgressAnim = ObjectAnimator.ofFloat(progressBar, "translationY", menuHeight, 0);
        hideMenuAnim = ObjectAnimator.ofFloat(menuLayout, "scaleY", 0, 1);

        hideEditorSet = new AnimatorSet();
        hideEditorSet.setDuration(300);
        hideEditorSet.playTogether(hideBottomAnim, hideProgressAnim, hideMenuAnim);
        hideEditorSet.start();
        hideEditorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.removeAllViews();
                bottomLayout.setTranslationY(0);
            }
        });
    }


    /////////////////////////////////////////////////////////////////////////////////
    private void refreshSubtitleLines() {
        // Rebuilds the whole list from av, so lines for subtitles removed from av disappear.
        // Subtitles edited word by word are forced to render mode 3, and all others keep their own
        // mode.
        subtitleLines.clear();
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                LineInfo lineInfo = toLineInfo(subtitle);
                if (subtitle.isWordEdit()) {
                    lineInfo.setRenderMode(3);
                } else {
                    lineInfo.setRenderMode(subtitle.getRenderMode());
                }
                LogUtils.logWarn("textvideo", "LineInfo----->" + lineInfo.toString());
                subtitleLines.add(lineInfo);
            }
        }
    }

    private void refreshTitleLines() {
        // Unlike subtitle lines, title lines keep the render mode toLineInfo gives them;
        // refreshTitles pushes them to the player.
        titleLines.clear();
        List<Subtitle> titles = av.getTitles();
        if (titles != null) {
            for (Subtitle subtitle : titles) {
                titleLines.add(toLineInfo(subtitle));
            }
        }
    }

    private void pausePlayer() {
        playerView.pause();
        progressBar.pause();
    }

    /**
     * Titles are handed to the player with setTitles before the restart, while subtitle lines are
     * only passed as an argument of restartVideo.
     */
    private void refreshTitles() {
        refreshTitleLines();
        playerView.setTitles(titleLines);
        restartPlayer(true);
    }

    private void composeVideo(int outputWidth) {
        // The output width comes from the resolution dialog. Progress updates rewrite the progress
        // dialog text. On completion a non-empty path opens the preview screen with the first
        // title's text (or an empty string when there are no titles), and an empty path or an
        // error shows a failure toast.
        playerView.startCompose(outputWidth,
                new OnLanSongSDKProgressListener() {
                    @Override
                    public void onLanSongSDKProgress(long time, int per) {
                        LogUtils.logError("textvideo", "合成视频：progress = l : " + time + " , progress : " + per);
                        AudioSubtitleEditActivity.this.showProgressDialog("视频合成中，进度" + per + "%");
                    }
                },
                new OnLanSongSDKCompletedListener() {
                    @Override
                    public void onLanSongSDKCompleted(String path) {
                        dismissProgressDialog();
                        LogUtils.logError("textvideo", "合成视频：" + path);
                        if (!TextUtils.isEmpty(path)) {
                            String title = av != null && av.getTitles().size() > 0 ?
                                    av.getTitles().get(0).getText() : "";
                            VideoPreviewActivity.start(activity, path, title, 2, true);
                        } else {
                            showToast("视频合成失败，请重试~");
                        }
                    }
                },
                new OnLanSongSDKErrorListener() {
                    @Override
                    public void onLanSongSDKError(int errorReson) {
                        dismissProgressDialog();
                        showToast("视频合成失败，请重试~");
                    }
                });
    }

    //////////////////////////////////////////////////////////////////////
    //颜色列表
    private void applyColorList(String colorList) {
        // Colours are spread over subtitles in turn, e.g. three colours over five subtitles give
        // indexes 0, 1, 2, 0, 1. Gradient is switched off so the flat colour shows.
        if (TextUtils.isEmpty(colorList))
            return;

        String[] colors = colorList.split(",");
        // A value made only of commas splits to zero entries, which would make the modulo below
        // divide by zero.
        if (colors.length == 0)
            return;

        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setGradient(false);
                subtitles.get(i).setColor(colors[i % colors.length]);
            }
        }
        refreshAndRestart(false);
    }

    //应用字体
    private void applySubtitleFont(String fontPath) {
        // Every subtitle gets the same font path; the path is not checked here, so callers pass
        // either a built-in font or a file already checked by onFontPicked.
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                subtitle.setTypeface(fontPath);
            }
        }
        refreshAndRestart(false);
    }

    //渐变色
    private void applyGradientColors(String colorValue) {
        if (TextUtils.isEmpty(colorValue))
            return;
        String[] gradientColors = colorValue.split(",");
        if (gradientColors.length == 0)
            return;

        // Only a pair of colours is accepted. Each subtitle is reset to render mode 0 with word
        // editing off, because a gradient applies to the whole line.
        if (gradientColors.length != 2)
            return;


        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setRenderMode(0);
                subtitles.get(i).setWordEdit(false);
                subtitles.get(i).setGradient(true);
                subtitles.get(i).setGradientColors(gradientColors);
            }
        }

        refreshAndRestart(false);
    }

    private void applyMask(String path) {
        // The same mask path goes to every subtitle; toLineInfo passes it on to the player as the
        // line's background template.
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setMask(path);
            }
        }

        refreshAndRestart(false);
    }

    //应用标题字体
    private void applyTitleFont(String fontPath) {
        // Stores the font on the selected title only; an out-of-range index leaves everything
        // unchanged.
        if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
            av.getTitles().get(selectedTitleIndex).setTypeface(fontPath);
            refreshTitles();
        }
    }

    /**
     * 删除标题
     */
    private void deleteTitle(String titleId) {
        LogUtils.logError("textvideo", "删除标题:" + titleId);
        // Removes only the first title with a matching id and stops. Preview restarts even when
        // nothing matched.
        for (int i = 0; i < av.getTitles().size(); i++) {
            if (titleId.equals(av.getTitles().get(i).getId())) {
                av.getTitles().remove(i);
                break;
            }
        }
        refreshTitles();
    }

    private Subtitle findSubtitleById(String subtitleId) {
        // Linear search by id; returns null when the list is missing or holds no match, and the
        // caller then opens no editor.
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                if (subtitleId.equals(subtitle.getId()))
                    return subtitle;
            }
        }
        return null;
    }

    private int indexOfTitleById(String titleId) {
        // Returns -1 when absent, which the range checks on selectedTitleIndex then reject.
        List<Subtitle> titles = av.getTitles();
        if (titles != null) {
            for (int i = 0; i < titles.size(); i++) {
                if (titleId.equals(titles.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    //音符大小
    private void applyEmojiSize(int size) {
        // When text effect 22, the value applyBilingual sets for translated subtitles, is active,
        // the user only sees a warning. The emoji effect 13 still replaces it, and karaoke is
        // turned off on all subtitles.
        if (av.getTextEffect() == 22) {
            showToast("音符跳动不支持与字幕双语同时使用");
        }
        av.setEmojiIconSize(size);
        av.setTextEffect(13);
        av.setTextEffect2(13);
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setKaraoke(false);
                subtitles.get(i).setEmojiColor("#FF4950");
            }
        }
        refreshAndRestart(false);
    }

    //音符效果
    private void applyTextEmoji(String emoji) {
        // An empty emoji clears both effect fields to 0 and leaves subtitle colours alone. A
        // non-empty one switches to effect 13 and gives every subtitle the same emoji colour.
        if (TextUtils.isEmpty(emoji)) {
            av.setTextEmoji(emoji);
            av.setTextEffect(0);
            av.setTextEffect2(0);
        } else {
            if (av.getTextEffect() == 22) {
                showToast("音符跳动不支持与字幕双语同时使用");
            }
            av.setTextEmoji(emoji);
            av.setTextEffect(13);
            av.setTextEffect2(13);
            List<Subtitle> subtitles = av.getSubtitles();
            if (subtitles != null) {
                for (int i = 0; i < subtitles.size(); i++) {
                    subtitles.get(i).setKaraoke(false);
                    subtitles.get(i).setEmojiColor("#FF4950");
                }
            }
        }
        refreshAndRestart(false);
    }

    private void hideSettingView() {
        // Reverses showSettingPanel using the panel's measured height. Example: a 600 px panel, a
        // 150 px menu and a 1200 px player give a 450 px shift and a start scale of 0.625. The
        // player grows back to full size from its top centre, and the panel view is removed once
        // its slide-out animation ends.
        settingMenuShown = false;
        //下降
        int settingHeight = menuContentLayout.getHeight();
        int menuHeight = menuLayout.getHeight();
        float translationValue = settingHeight - menuHeight;

        //缩小 pivotX,pivotY
        float playerHeight = playerView.getHeight();
        float scaleValue = (playerHeight - translationValue) / playerHeight;

        playerView.setPivotX(playerView.getWidth() / 2);
        playerView.setPivotY(0);

        ObjectAnimator showBottomAnim = ObjectAnimator.ofFloat(bottomLayout, "translationY", -translationValue, 0);
        ObjectAnimator showPlayerAnimX = ObjectAnimator.ofFloat(playerView, "scaleX", scaleValue, 1);
        ObjectAnimator showPlayerAnimY = ObjectAnimator.ofFloat(playerView, "scaleY", scaleValue, 1);
        ObjectAnimator hideMenuAnim = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, settingHeight);
        hideMenuAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.removeAllViews();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(showBottomAnim, showPlayerAnimX, showPlayerAnimY, hideMenuAnim);
        animatorSet.start();
    }

    /**
     * 应用调色板
     */
    private void applyPaletteColor(int i) {
        // Assigns one of six colours by position, cycling every six subtitles, e.g. subtitle 7
        // gets the second colour because 7 % 6 is 1. Expects i to be a valid index into av's
        // subtitles.
        switch (i % 6) {
            case 0:
                av.getSubtitles().get(i).setColor("#FD4274");
                break;
            case 1:
                av.getSubtitles().get(i).setColor("#58D3CE");
                break;
            case 2:
                av.getSubtitles().get(i).setColor("#8849FF");
                break;
            case 3:
                av.getSubtitles().get(i).setColor("#B6FE28");
                break;
            case 4:
                av.getSubtitles().get(i).setColor("#FF9B21");
                break;
            case 5:
                av.getSubtitles().get(i).setColor("#8991DC");
                break;
        }
    }

    //应用特效
    private void applyTextEffect(int textEffect) {
        // Both effect fields get the same value, and karaoke is turned off because it is set up as
        // its own effect by applyKaraoke.
        av.setTextEffect(textEffect);
        av.setTextEffect2(textEffect);
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setKaraoke(false);
            }
        }
        refreshAndRestart(false);
    }

    private RongTu createRongTu() {
        // The overlay value is a drawable name resolved to a resource path. Without a non-empty
        // value the method returns null and no overlay is drawn.
        if (av != null) {
            AVBackground rongtuAvBackground = av.getRongTuBackground();
            if (rongtuAvBackground != null && !TextUtils.isEmpty(rongtuAvBackground.getValue())) {
                String avRongTuPath = rongtuAvBackground.getValue();
                String rongTuPath = ResUtils.getResPath(ResUtils.getDrawableId(avRongTuPath));
                return new RongTu(rongTuPath);
            }
        }
        return null;
    }

    //创建背景
    private VideoBackground createBackground() {
        // Starts from a black colour background and replaces it only for types 1, 2, 4 and 5 with
        // a non-empty value. Type 3 lives in the separate overlay layer, and any other type stays
        // black.
        VideoBackground background = null;
        if (av != null) {
            background = new ColorBackground("#000000");
            AVBackground avBackground = av.getBackground();
            if (avBackground != null && !TextUtils.isEmpty(avBackground.getValue())) {
                if(avBackground.getType()==1)
                    background = new ColorBackground(av.getBackground().getValue());
                else if(avBackground.getType()==2) {
                    background = new BitmapBackground(BitmapFactory.decodeFile(avBackground.getValue()));
                }else if(avBackground.getType()==4){
                    background = new GifBackground(0);
                    ((GifBackground) background).setPath(avBackground.getValue());
                }else if(avBackground.getType()==5){
                    // For a video background the video track is extracted first; if extraction
                    // returns null, the original file path is used as is.
                    String videoTrack = videoEditor.executeGetVideoTrack(avBackground.getValue());
                    if (videoTrack != null) {
                        background = new MvBackground(videoTrack);
                    } else {
                        background = new MvBackground(avBackground.getValue());
                    }
                }
            }
        }
        return background;
    }
    //////////////////////////////////////////////////////////////////////////

    /**
     * 编辑标题
     */
    private void editTitle(Subtitle subtitle) {
        // Preview is paused before the editor slides in, and the title is loaded into the editor
        // only after the panel has been attached.
        pausePlayer();

        //显示标题编辑器
        showTitleEditor();
        selectTitle(subtitle);
    }

    //退出保存
    private void onBackClicked(View v) {
        onBackPressed();
    }

    //重新应用样式
    private void restartPlayer(boolean restartBeat) {
        // The emoji bitmap is decoded by drawable name only when an emoji is set; otherwise null
        // goes to the player and the width is passed unused.
        Bitmap emotionBitmap = null;
        boolean emotionEnable = !TextUtils.isEmpty(av.getTextEmoji());
        if (emotionEnable) //音符特效
            emotionBitmap = BitmapFactory.decodeResource(getResources(), ResUtils.getDrawableId(av.getTextEmoji()));
        int emotionWidth = av.getEmojiIconSize();

        playerView.setScaleRatio(scaleRatio);
        // Passes the current render lists, not av's subtitles, so any change to av must be
        // followed by refreshSubtitleLines or refreshTitleLines before this call.
        playerView.restartVideo(av.getVideoPath(), av.getAudioPath(), subtitleLines, titleLines,
                av.getTextEffect(), emotionBitmap, emotionWidth,
                restartBeat, background, rongTu, audioConfig, null, false);
        // A full restart with the beat track reset also puts the progress control back to its play
        // icon.
        if (restartBeat) {
            progressBar.showPlayIcon();
        }

        // The cached copy of av is written off the main thread after every restart, so the latest
        // edit can be recovered; onExitChoice and onNotifyEvent clear this cache.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalData.get().saveCacheAV(av);
            }
        }).start();
    }

    /**
     * 显示编辑器
     */
    private void showSettingPanel(int tag) {
        // Each panel is created once and reused, so a panel keeps what it was given at creation.
        // For example the music panel is set up from av only the first time it opens.
        settingMenuShown = true;
        switch (tag) {
            case 1:    //文字样式
                menuContentLayout.removeAllViews();
                if (styleSettingView == null) {
                    styleSettingView = new AudioSettingStyleView(this);
                    styleSettingView.setUp(settingListener);
                }
                menuContentLayout.addView(styleSettingView);
                break;

            case 2:   //贴纸
                menuContentLayout.removeAllViews();
                if (effectSettingView == null) {
                    effectSettingView = new AudioSettingEffectView(this);
                    effectSettingView.setUp(settingListener);
                }
                menuContentLayout.addView(effectSettingView);
                break;

            case 3:   //背景
                menuContentLayout.removeAllViews();
                if (backgroundSettingView == null) {
                    backgroundSettingView = new AudioSettingBackgroundView(this);
                    backgroundSettingView.setUp(settingListener);
                }
                menuContentLayout.addView(backgroundSettingView);
                break;
            case 4:    //音乐
                menuContentLayout.removeAllViews();
                if (musicSettingView == null) {
                    musicSettingView = new SettingMusicView(this);
                    musicSettingView.setUp(settingListener);
                    musicSettingView.setMusic(av.getMusic(), av.getVolume(), (int) av.getDuration() / 1000);
                }
                menuContentLayout.addView(musicSettingView);
                break;
            case 5:    //变声
                menuContentLayout.removeAllViews();
                if (voiceSettingView == null) {
                    voiceSettingView = new VoiceChangeEffectView(this);
                    voiceSettingView.setUp(settingListener);
                }
                menuContentLayout.addView(voiceSettingView);
                break;
            case 6:   //比例
                menuContentLayout.removeAllViews();
                if (scaleSettingView == null) {
                    scaleSettingView = new SettingScaleView(this);
                    scaleSettingView.setUp(settingListener);
                    scaleSettingView.setScaleRatio(scaleRatio);
                }
                menuContentLayout.addView(scaleSettingView);
                break;
        }
        // Opening uses a fixed 200 dp panel height. The bottom layout moves up by that height
        // minus the menu height, and the player shrinks from its top centre by the same amount,
        // e.g. 200 dp = 600 px, menu 150 px and player 1200 px give a scale of 0.625.
        int settingHeight = ScreenUtils.dpToPx(this, 200);
        int menuHeight = menuLayout.getHeight();
        float translationValue = settingHeight - menuHeight;

        //缩小 pivotX,pivotY
        float playerHeight = playerView.getHeight();
        float scaleValue = (playerHeight - translationValue) / playerHeight;

        playerView.setPivotX(playerView.getWidth() / 2);
        playerView.setPivotY(0);

        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, -translationValue);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(playerView, "scaleX", 1, scaleValue);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(playerView, "scaleY", 1, scaleValue);
        ObjectAnimator menuAnimator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", settingHeight, 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(bottomAnimator, scaleXAnimator, scaleYAnimator, menuAnimator);
        animatorSet.start();
    }

    //应用音乐
    private void applyMusic(float originalVolume, Music music) {
        // The original-voice volume is always applied. The music track is replaced only when the
        // file exists and MediaInfo can prepare it; otherwise the earlier music stays in av and in
        // the audio config.
        av.setVolume(originalVolume); //原声音量
        if (audioConfig == null) {
            audioConfig = new AudioConfig();
        }
        audioConfig.mOrgVolume = originalVolume;

        //背景音乐
        if (music != null && FileUtils.isFileExists(music.getPath())) {
            MediaInfo info = new MediaInfo(music.getPath());
            if (info.prepare()) {
                av.setMusic(music);
                audioConfig.setAudioPath(music.getPath());
                audioConfig.setAudioVolume(music.getVolume());
                audioConfig.setStartPosition(music.getStartPosition() * 1000);
                audioConfig.setEndPosition(music.getEndPosition() * 1000);
                LogUtils.logDebug("textvideo", "音乐时长：" + music.getEndPosition() + " 起始位置：" + music.getStartPosition());
            } else {
                ToastUtils.showShort("音乐文件格式不支持");
            }
        }
        LogUtils.logError("textvideo", "设置音乐.原声：" + audioConfig.mOrgVolume + " 音乐：" + audioConfig.mAudioVolume + " " + audioConfig.mAudioPath);
        restartPlayer(false);
    }

    //合并字幕文本
    private String joinSubtitleText() {
        // Each text is followed by a comma and a newline, and only the final character is cut off.
        // For example "a" and "b" give "a,\nb," so the last line keeps its comma; an empty list
        // gives "".
        StringBuffer sb = new StringBuffer();
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null && subtitles.size() > 0) {
            for (int i = 0; i < subtitles.size(); i++) {
                sb.append(subtitles.get(i).getText());
                sb.append(",");
                sb.append("\n");
            }
        }
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
    }

    private LineInfo toLineInfo(Subtitle subtitle) {
        // Copies one subtitle into the player's line format. Sizes are converted from dp to pixels
        // and duration is end minus start, e.g. 1500 to 4000 ms gives 2500. A subtitle of type 1
        // is flagged as a title.
        LineInfo result = new LineInfo();
        result.setId(subtitle.getId());
        result.setStr(subtitle.getText());
        result.setIsForeign(subtitle.isforeign());
        result.setTextColor(subtitle.getColor());
        result.setFontPath(subtitle.getTypeface());
        result.setBeginTime(subtitle.getStartTimeMs());
        result.setDuration(subtitle.getEndTimeMs() - subtitle.getStartTimeMs());

        result.setTextSize(DisplayUtils.dpToPx(this, subtitle.getSize()));
        result.setBold(subtitle.isBold());
        result.setSlant(subtitle.isSlant());
        result.setUnderlined(subtitle.isUnderlined());
        result.setGradient(subtitle.isGradient());
        result.setGradientColors(subtitle.getGradientColors());
        result.setBorderWidth(subtitle.getBorderWidth());
        result.setBorderColor(subtitle.getBorderColor());
        result.setShadowOffsetX(subtitle.getShadowOffsetX());
        result.setShadowOffsetY(subtitle.getShadowOffsetY());
        result.setShadowRadius(subtitle.getShadowRadius());
        result.setShadowColor(subtitle.getShadowColor());
        result.setKaraoke(subtitle.isKaraoke());
        result.setKaraokeColors(subtitle.getKaraokeColors());
        result.setBackgroundTemplate(subtitle.getMask());
        result.setVertical(subtitle.isVertical());
        result.setEmojiColor(subtitle.getEmojiColor());
        result.setTitle(subtitle.getType() == 1);

        // The letter list must not be null, because the loop dereferences it directly; an empty
        // list just yields a line without per-letter styling.
        List<SubLetter> subLetterList = subtitle.getSubLetters();
        for (SubLetter subLetter : subLetterList) {
            WordInfo wordInfo = new WordInfo();
            wordInfo.setText(subLetter.getText()); //字
            wordInfo.setSize(DisplayUtils.dpToPx(this, subLetter.getSize())); //字体大小px
            wordInfo.setColor(subLetter.getColor()); //字体颜色
            wordInfo.setTypeface(subLetter.getTypeface()); //字体路径
            wordInfo.setStartTimeMs(subLetter.getStartTimeMs()); //开始显示时间
            wordInfo.setEndTimeMs(subLetter.getEndTimeMs()); //结束显示时间
            wordInfo.setBold(subLetter.isBold()); //是否粗体
            wordInfo.setSlant(subLetter.isSlant()); //是否斜体
            wordInfo.setUnderlined(subLetter.isUnderlined()); //是否下划线
            wordInfo.setSolid(subLetter.isSolid()); //是否绘制字体内部
            wordInfo.setShadowOffsetX(subLetter.getShadowOffsetX()); //字阴影x偏移
            wordInfo.setShadowOffsetY(subLetter.getShadowOffsetY()); //字阴影y偏移
            wordInfo.setShadowRadius(subLetter.getShadowRadius()); //字阴影范围
            wordInfo.setShadowColor(subLetter.getShadowColor()); //字阴影颜色
            wordInfo.setBorderWidth(subLetter.getBorderWidth()); //字描边宽度
            wordInfo.setBorderColor(subLetter.getBorderColor()); //字描边颜色
            wordInfo.setGradient(subLetter.isGradient()); //是否渐变
            wordInfo.setGradientColors(subLetter.getGradientColors()); //渐变颜色

            wordInfo.setGlow(subLetter.isGlow());

            wordInfo.setSpacingX(subLetter.getSpacingX());
            wordInfo.setSpacingY(subLetter.getSpacingY());
            wordInfo.setSelect(subLetter.isSelect());

            // A letter marked as gradient but without colours gets a pair of identical colours, so
            // the renderer always has two entries.
            if (wordInfo.isGradient() && wordInfo.getGradientColors() == null) {
                wordInfo.setGradientColors(new String[]{"#FEE231", "#FEE231"});
            }
            result.getWordInfos().add(wordInfo);
        }

        TitleAnimation titleAnimation = subtitle.getTitleAnimation();
        // Animation fields are copied only for subtitles that carry a TitleAnimation; others keep
        // the LineInfo defaults.
        if (titleAnimation != null) {
            //动画
            result.setAppearAnimationId(titleAnimation.getAppearAnimationId());
            result.setAppearAnimationDurationS(titleAnimation.getAppearAnimationDurationS());
            result.setDisappearAnimationId(titleAnimation.getDisappearAnimationId());
            result.setDisappearAnimationDurationS(titleAnimation.getDisappearAnimationDurationS());
            result.setCircleAnimationId(titleAnimation.getCircleAnimationId());
            result.setCircleAnimationIntervalS(titleAnimation.getCircleAnimationIntervalS());
        }

        return result;
    }

    /**
     * 应用卡拉OK
     */
    private void applyKaraoke(String colorValue) {
        // Needs exactly two colours. Karaoke takes over the text effect (set to 1) and resets
        // render mode, word editing and gradient on every subtitle, because karaoke colours the
        // whole line.
        if (TextUtils.isEmpty(colorValue))
            return;
        String[] gradientColors = colorValue.split(",");
        if (gradientColors.length == 0)
            return;

        if (gradientColors.length != 2)
            return;
        //重设字幕特效
        av.setTextEffect(1);
        av.setTextEffect2(1);

        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setRenderMode(0);
                subtitles.get(i).setWordEdit(false);
                subtitles.get(i).setGradient(false);
                subtitles.get(i).setKaraoke(true);
                subtitles.get(i).setKaraokeColors(gradientColors);
            }
        }
        refreshAndRestart(false);
    }

    //字幕和翻译整合
    private void applyBilingual(String translatedText) {
        //原单字幕
        if (av.getSubtitles() == null)
            return;

        // Earlier translation lines are always removed first, so applying a new language or
        // clearing one never leaves two translations on screen.
        Iterator<Subtitle> iterator = av.getSubtitles().iterator();
        while (iterator.hasNext()) {
            Subtitle next = iterator.next();
            if (next.isforeign()){
                iterator.remove();
            }
        }
        LogUtils.logError("textvideo", "双语前字幕数：" + av.getSubtitles().size());

        //取消字幕
        if (TextUtils.isEmpty(translatedText)) {
            av.setTextEffect(0);
            av.setTextEffect2(0);
        } else {  //应用翻译,重建字幕
            // The translation is split on Western and Chinese punctuation, and the i-th piece
            // becomes the foreign line for the i-th subtitle. Subtitles beyond the number of
            // pieces get no translation, and extra pieces are ignored.
            String[] texts = Pattern.compile("[,.;?!，。；？！、]").split(translatedText);
            // Iterating a copy lets foreign lines be appended to av's list inside the loop without
            // upsetting the loop bounds.
            List<Subtitle> subtitles = new ArrayList<>(av.getSubtitles());
            if (texts.length > 0) {
                for (int i = 0; i < subtitles.size(); i++) {
                    subtitles.get(i).setKaraoke(false);
                    if (i < texts.length) {
                        Subtitle foreignLine = (Subtitle) subtitles.get(i).clone();
                        if (foreignLine.getRenderMode() == 3) {
                            List<SubLetter> subLetters = foreignLine.getSubLetters();
                            if (subLetters != null && subLetters.size() > 0) {
                                ArrayList<SubLetter> newSubLetters = new ArrayList<SubLetter>();
                                String subTitle = texts[i].trim();
                                for (int k = 0; k < subTitle.length(); k++) {
                                    // Letter styles are reused in turn for the translated
                                    // characters, e.g. three styled letters over five characters
                                    // use styles 0, 1, 2, 0, 1. The trimmed text sets the letters,
                                    // while setText below keeps the untrimmed piece.
                                    int index = k % subLetters.size();
                                    SubLetter subLetter = subLetters.get(index).copy();
                                    subLetter.setText(subTitle.charAt(k) + "");
                                    newSubLetters.add(subLetter);
                                }
                                foreignLine.setSubLetters(newSubLetters);
                            } else {
                                //切换渲染模式
                                foreignLine.setRenderMode(0);
                                foreignLine.setWordEdit(false);
                            }
                        }
                        foreignLine.setIsforeign(true);
                        foreignLine.setKaraoke(false);
                        // The foreign line is drawn at 70 % size with the fraction dropped, e.g.
                        // 24 becomes 16, and its id is the source id plus "_f".
                        foreignLine.setSize((int) (foreignLine.getSize() * 0.7));
                        foreignLine.setText(texts[i]);
                        foreignLine.setId(subtitles.get(i).getId() + "_f");
                        LogUtils.logError("textvideo", "译文：" + foreignLine.toString());
                        av.getSubtitles().add(foreignLine);
                    }
                }
                // Effect 22 is set only when the split produced pieces. That is the value
                // applyTextEmoji and applyEmojiSize warn about.
                av.setTextEffect(22);
            }
        }
        LogUtils.logError("textvideo", "双语后字幕数：" + av.getSubtitles().size());
        refreshAndRestart(false);
    }

    //选择本地字体文件
    private void pickFile(int code) {
        // Any MIME type is allowed here; onFontPicked then rejects files whose extension is not
        // ttf or otf. The request code tells it whether the font is for subtitles or titles.
        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.setType("*/*");                 //无类型限制
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(fileIntent, code);
    }

    //修改标题
    private void updateTitle(final String title, final long start, final long end, final TitleAnimation titleAnimation) {
        // Runs 300 ms later on the handler. An empty title or one still equal to the placeholder
        // text deletes the placeholder; otherwise times, text and animation are written to the
        // selected title and preview restarts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //取消编辑修改
                if (TextUtils.isEmpty(title) || "点击添加标题".equals(title)) {
                    deleteTitle(placeholderTitle.getId());
                } else {
                    if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
                        av.getTitles().get(selectedTitleIndex).setStartTimeMs(start);
                        av.getTitles().get(selectedTitleIndex).setEndTimeMs(end);
                        av.getTitles().get(selectedTitleIndex).setText(title);
                        av.getTitles().get(selectedTitleIndex).setTitleAnimation(titleAnimation);
                        refreshTitles();
                    }
                }
            }
        }, 300);
    }

    //添加标题
    private void selectTitle(Subtitle subtitle) {
        // With no subtitle, a placeholder title is created that spans the whole project, is
        // appended and becomes the selection. The player gets the new title list without a
        // restart. An existing title only becomes the placeholder reference and is loaded into the
        // editor.
        if (subtitle == null) {  //添加占位符
            placeholderTitle = new Subtitle();
            placeholderTitle.setId("tid_" + UID.nextId());
            placeholderTitle.setType(1);
            placeholderTitle.setStartTimeMs(0);
            placeholderTitle.setEndTimeMs(av.getDuration());
            placeholderTitle.setText("点击添加标题");
            placeholderTitle.setShadowRadius(0);
            av.getTitles().add(placeholderTitle);
            selectedTitleIndex = av.getTitles().size() - 1;
            LogUtils.logError("textvideo", "添加标题：" + placeholderTitle.getId());
            titleSettingView.setSubtitle(placeholderTitle);
            refreshTitleLines();
            playerView.setTitles(titleLines);
        } else {    //编辑已有字幕
            placeholderTitle = subtitle;
            titleSettingView.setSubtitle(subtitle);
        }
    }


    //保存字幕编辑
    private void saveSubtitleEdit(Subtitle subtitle, boolean applyAll) {
        LogUtils.logError("textvideo", "编辑字幕1：" + subtitle.toString());
        // Single mode copies style, text, timing and word-edit state onto the subtitle with the
        // same id. Its letters are copied one by one, so later edits in the sub-screen's object do
        // not reach av.
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            if (!applyAll) {
                for (int i = 0; i < subtitles.size(); i++) {
                    LogUtils.logError("textvideo", "编辑字幕2：" + subtitles.get(i).toString());
                    if (subtitle.getId().equals(subtitles.get(i).getId())) {
                        av.getSubtitles().get(i).setBorderColor(subtitle.getBorderColor());
                        av.getSubtitles().get(i).setBorderWidth(subtitle.getBorderWidth());
                        av.getSubtitles().get(i).setShadowOffsetX(subtitle.getShadowOffsetX());
                        av.getSubtitles().get(i).setShadowOffsetY(subtitle.getShadowOffsetY());
                        av.getSubtitles().get(i).setShadowRadius(subtitle.getShadowRadius());
                        av.getSubtitles().get(i).setShadowColor(subtitle.getShadowColor());
                        av.getSubtitles().get(i).setSize(subtitle.getSize());
                        av.getSubtitles().get(i).setColor(subtitle.getColor());
                        av.getSubtitles().get(i).setGradient(subtitle.isGradient());
                        av.getSubtitles().get(i).setGradientColors(subtitle.getGradientColors());
                        av.getSubtitles().get(i).setTypeface(subtitle.getTypeface());
                        av.getSubtitles().get(i).setText(subtitle.getText());
                        av.getSubtitles().get(i).setStartTimeMs(subtitle.getStartTimeMs());
                        av.getSubtitles().get(i).setEndTimeMs(subtitle.getEndTimeMs());
                        av.getSubtitles().get(i).setWordEdit(subtitle.isWordEdit());
                        if (subtitle.isWordEdit()) {
                            // Word-edited subtitles need render mode 3 to draw per-letter styling;
                            // every other subtitle falls back to mode 0.
                            av.getSubtitles().get(i).setRenderMode(3);
                        } else
                            av.getSubtitles().get(i).setRenderMode(0);
                        List<SubLetter> subLetters = subtitle.getSubLetters();
                        ArrayList<SubLetter> subLettersNew = new ArrayList<>();
                        for (SubLetter subLetter : subLetters) {
                            subLettersNew.add(subLetter.copy());
                        }
                        av.getSubtitles().get(i).setSubLetters(subLettersNew);
                        break;
                    }
                }
            } else {
                //应用全部
                for (int i = 0; i < subtitles.size(); i++) {
                    av.getSubtitles().get(i).setBorderColor(subtitle.getBorderColor());
                    av.getSubtitles().get(i).setBorderWidth(subtitle.getBorderWidth());
                    av.getSubtitles().get(i).setShadowOffsetX(subtitle.getShadowOffsetX());
                    av.getSubtitles().get(i).setShadowOffsetY(subtitle.getShadowOffsetY());
                    av.getSubtitles().get(i).setShadowRadius(subtitle.getShadowRadius());
                    av.getSubtitles().get(i).setShadowColor(subtitle.getShadowColor());
                    av.getSubtitles().get(i).setSize(subtitle.getSize());
                    av.getSubtitles().get(i).setColor(subtitle.getColor());
                    av.getSubtitles().get(i).setGradient(subtitle.isGradient());
                    av.getSubtitles().get(i).setGradientColors(subtitle.getGradientColors());
                    av.getSubtitles().get(i).setTypeface(subtitle.getTypeface());
                    if (subtitle.getId().equals(subtitles.get(i).getId())) {
                        av.getSubtitles().get(i).setText(subtitle.getText());
                        av.getSubtitles().get(i).setStartTimeMs(subtitle.getStartTimeMs());
                        av.getSubtitles().get(i).setEndTimeMs(subtitle.getEndTimeMs());
                    }
                    av.getSubtitles().get(i).setWordEdit(subtitle.isWordEdit());
                    av.getSubtitles().get(i).setRenderMode(0);
                }
            }
            refreshAndRestart(true);
        }

    }

    private void setBackground(int type, String path) {
        // Type 3 is stored in the separate overlay slot and rebuilds only the overlay; every other
        // type replaces the main background. An existing AVBackground is updated in place rather
        // than replaced.
        if (type == 3) {
            if (av.getRongTuBackground() == null) {
                av.setRongTuBackground(new AVBackground(type, path));
            } else {
                av.getRongTuBackground().set(type, path);
            }
            rongTu = createRongTu();
        } else {
            if (av.getBackground() == null) {
                av.setBackground(new AVBackground(type, path));
            } else {
                av.getBackground().set(type, path);
            }
            background = createBackground();
        }

    }

    //应用文字创意
    private void applyAnimationStyle(StyleEntity style) {
        // A null style only resets font and size to defaults without restarting. A non-null style
        // must parse to a positive number; otherwise, including parse failure, only a toast is
        // shown.
        if (style != null) {
            LogUtils.logError("textvideo", "动画风格：" + GsonUtils.toJson(style));
            int ret = -1;
            try {
                ret = Integer.valueOf(style.type);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (ret > 0) {
                List<Subtitle> subtitles = av.getSubtitles();

                //字体
                String fontPath = CommUtil.getStyleFontPath(this, style.ext1);
                LogUtils.logError("textvideo", "文字动画风格：" + ret + " 字体：" + fontPath);

                for (int i = 0; i < subtitles.size(); i++) {
                    // Every style first clears border, shadow and gradient and sets one font and a
                    // size of 24, so styles never carry over each other's decorations.
                    av.getSubtitles().get(i).setBorderWidth(0);
                    av.getSubtitles().get(i).setShadowOffsetX(0);
                    av.getSubtitles().get(i).setShadowRadius(0);
                    av.getSubtitles().get(i).setShadowOffsetY(0);
                    av.getSubtitles().get(i).setGradient(false);
                    av.getSubtitles().get(i).setTypeface(fontPath);
                    av.getSubtitles().get(i).setSize(24);

                    if (ret == 50) {
                        av.getSubtitles().get(i).setColor("#FFFFFF");
                    } else if (ret == 51) {
                        if (i % 2 == 0)
                            av.getSubtitles().get(i).setColor("#FF4950");
                        else
                            av.getSubtitles().get(i).setColor("#FFFFFF");
                    } else if (ret == 52) {
                        if (i % 2 == 0)
                            av.getSubtitles().get(i).setColor("#FEE231");
                        else
                            av.getSubtitles().get(i).setColor("#FFFFFF");
                    } else if (ret == 53) {
                        av.getSubtitles().get(i).setColor("#FFFFFF");
                    } else if (ret == 54) {
                        if (i % 2 == 0)
                            av.getSubtitles().get(i).setColor("#FEE231");
                        else
                            av.getSubtitles().get(i).setColor("#FFFFFF");
                    } else if (ret == 55) {
                        if (i % 2 == 0)
                            av.getSubtitles().get(i).setColor("#1594FF");
                        else
                            av.getSubtitles().get(i).setColor("#FFFFFF");
                    } else if (ret == 56) {
                        // In the three-colour styles, indexes divisible by 3 win before even ones,
                        // e.g. indexes 0 to 6 give first, white, second, first, second, white,
                        // first.
                        if (i % 3 == 0)
                            av.getSubtitles().get(i).setColor("#ff7900");
                        else if (i % 2 == 0)
                            av.getSubtitles().get(i).setColor("#5113FF");
                        else
                            av.getSubtitles().get(i).setColor("#FFFFFF");
                    } else if (ret == 57) {
                        applyPaletteColor(i);
                    } else if (ret == 58) {
                        applyPaletteColor(i);
                    } else if (ret == 59) {
                        applyPaletteColor(i);
                    } else if (ret == 60) {
                        applyPaletteColor(i);
                    } else if (ret == 81) {
                        av.getSubtitles().get(i).setColor("#EF262B");
                    } else if (ret == 82) {
                        av.getSubtitles().get(i).setColor("#EF262B");
                        av.getSubtitles().get(i).setBorderColor("#FFFFFF");
                        av.getSubtitles().get(i).setBorderWidth(2);
                    } else if (ret == 83) {
                        av.getSubtitles().get(i).setColor("#FFFFFF");
                    } else if (ret == 84) {
                        av.getSubtitles().get(i).setColor("#000000");
                    } else if (ret == 85) {
                        av.getSubtitles().get(i).setColor("#000000");
                        av.getSubtitles().get(i).setBorderColor("#FFFFFF");
                        av.getSubtitles().get(i).setBorderWidth(2);
                    } else if (ret == 86) {
                        if (i % 3 == 0)
                            av.getSubtitles().get(i).setColor("#ff7900");
                        else if (i % 2 == 0)
                            av.getSubtitles().get(i).setColor("#5113FF");
                        else
                            av.getSubtitles().get(i).setColor("#FFFFFF");
                    } else if (ret == 87) {
                        if (i % 3 == 0)
                            av.getSubtitles().get(i).setColor("#ff13a5");
                        else if (i % 2 == 0)
                            av.getSubtitles().get(i).setColor("#B776FF");
                        else
                            av.getSubtitles().get(i).setColor("#1594FF");
                    } else if (ret == 88) {
                        applyPaletteColor(i);
                    } else if (ret == 89) {
                        applyPaletteColor(i);
                        av.getSubtitles().get(i).setBorderColor("#FFFFFF");
                        av.getSubtitles().get(i).setBorderWidth(2);
                    } else if (ret == 90) {
                        applyPaletteColor(i);
                        av.getSubtitles().get(i).setBorderColor("#FFFFFF");
                        av.getSubtitles().get(i).setBorderWidth(2);
                    } else if (ret == 91) {
                        applyPaletteColor(i);
                        av.getSubtitles().get(i).setBorderColor("#FFFFFF");
                        av.getSubtitles().get(i).setBorderWidth(2);
                    } else if (ret == 100) {
                        av.getSubtitles().get(i).setColor("#FEE231");
                    } else if (ret == 101) {
                        if (i % 2 == 0)
                            av.getSubtitles().get(i).setColor("#ee0031");
                        else
                            av.getSubtitles().get(i).setColor("#FFFFFF");
                    } else if (ret == 102) {
                        applyPaletteColor(i);
                    } else if (ret == 103) {
                        av.getSubtitles().get(i).setColor("#840CC7");
                        av.getSubtitles().get(i).setBorderColor("#FFFFFF");
                        av.getSubtitles().get(i).setBorderWidth(2);
                    } else if (ret == 104) {
                        av.getSubtitles().get(i).setColor("#FFFFFF");
                    } else {
                        // Style numbers without their own branch fall back to the six-colour
                        // palette.
                        applyPaletteColor(i);
                    }
                }

                //背景
                String bgPath = CommUtil.getStyleBgPath(this, style.ext1);
                LogUtils.logError("textvideo", "文字动画风格：" + ret + " 背景：" + bgPath);
                // A style may bring its own background; the file kind chooses the background type,
                // and an unrecognised kind leaves the current background.
                if (!TextUtils.isEmpty(bgPath)) {
                    if (CommUtil.isVidioFile(bgPath)) {
                        setBackground(5, bgPath);
                    } else if (CommUtil.isImageFile(bgPath)) {
                        setBackground(2, bgPath);
                    } else if (CommUtil.isGIFFile(bgPath)) {
                        setBackground(4, bgPath);
                    }
                }

                // The style number doubles as the text effect, and preview restarts with the beat
                // track reset.
                av.setTextEffect(ret);
                refreshAndRestart(true);
            } else {
                showToast("动画风格上新中...");
            }
        } else {
            LogUtils.logError("textvideo", "动画风格: null");
            List<Subtitle> subtitles = av.getSubtitles();
            String fontPath = FileManager.get().getDefaultFontPath();
            for (int i = 0; i < subtitles.size(); i++) {
                av.getSubtitles().get(i).setTypeface(fontPath);
                av.getSubtitles().get(i).setSize(18);
            }
        }
    }

    private void refreshAndRestart(boolean beatTrack) {
        // Subtitle-side counterpart of refreshTitles: lines are rebuilt from av first, then the
        // player restarts with them.
        refreshSubtitleLines();
        restartPlayer(beatTrack);
    }

    private void onFontPicked(int code, Uri data) {
        Uri uri = data;
        // Assumes a non-null Uri, since the result handler only calls this when the result intent
        // is present.
        LogUtils.logError("textvideo", "font uri---->" + uri.getPath());
        String path = FileUtils.getPathFromUri(activity, uri);
        LogUtils.logError("textvideo", "本地字体：" + path);
        if (!TextUtils.isEmpty(path) && FileUtils.isFileExists(path)) {
            String ext = FileUtils.getFileExtension(path);
            // The extension check ignores case, so "FONT.TTF" is accepted; code 2 applies the font
            // to all subtitles and code 3 to the selected title.
            if (!"ttf".equalsIgnoreCase(ext) && !"otf".equalsIgnoreCase(ext)) {
                showToast("所选文件无法使用，请选择字体文件");
            } else {
                if (code == 2)    //字幕字体
                    applySubtitleFont(path);
                else if (code == 3)  //标题字体
                    applyTitleFont(path);
            }
        } else {
            showToast("文件加载失败，文件不存在或已损坏~");
        }
    }

    public void translateSubtitles(String toLang, String source) {
        // Nothing is sent for empty text. The source language is fixed to "cn" and the target
        // comes from the chosen language value.
        if (TextUtils.isEmpty(source))
            return;
        showProgressDialog();
        TranslateRequest request = new TranslateRequest();
        request.setFromLang("cn");
        request.setToLang(toLang);
        request.setSource(source);

        ObservableDecorator.decorate(ApiClient.getInstance().translate(request))
                .subscribe(new Subscriber<TranslateResponse>() {
                    @Override
                    public void onNext(TranslateResponse translateResponse) {
                        // Success needs both a response and its data; either one missing shows the
                        // same connection toast and leaves subtitles as they were.
                        dismissProgressDialog();
                        if (translateResponse != null) {
                            TextTranslate translate = translateResponse.getData();
                            if (translate != null) {
                                applyBilingual(translate.getDestination());
                            } else {
                                showToast("服务连接失败，请稍后重试~");
                            }
                        } else {
                            showToast("服务连接失败，请稍后重试~");
                        }
                    }

                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    // The progress dialog shown before the request is also dismissed on this path.
                    @Override
                    public void onError(Throwable t) {
                        dismissProgressDialog();
                        t.printStackTrace();
                        showToast("服务连接失败，请稍后重试~");
                    }
                });
    }

    private void onExitChoice(Dialog dialog, boolean isSaved) {
        // The cached copy is cleared in both cases. Saving stores av as a draft. Not saving
        // deletes the project's root folder, but only when the project did not come from drafts,
        // so a saved draft's files are kept.
        dialog.dismiss();
        LocalData.get().saveCacheAV(null);
        if (isSaved) {
            LocalData.get().saveAVToDraft(av);
        } else {
            boolean fromDraft = getIntent().getBooleanExtra("isDraft", false);
            if (!fromDraft) {
                File rootFile = new File(av.getRoot());
                FileUtils.deleteRecursively(rootFile);
            }
        }
        finish();
    }
}

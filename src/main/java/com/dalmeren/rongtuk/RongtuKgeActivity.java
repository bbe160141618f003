/*
 * Builds a blended-image karaoke video from a trimmed video or a background image, plus a GIF
 * sticker, a blend bitmap and music, and shows a live preview of it. Each toolbar button hides the
 * toolbar, shrinks the draw pad and slides one of four bottom panels into view. Panel callbacks
 * store a choice in a field and call startPreview, which rebuilds the whole preview from those
 * fields. Action code 100 from any panel hides all panels and restores the toolbar. The finish
 * button asks for a resolution and then composes the video, reporting progress and opening the
 * result in a preview screen.
 */
package com.dalmeren.rongtuk;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.ResolutionDialog;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.dissolvekge.view.GifSettingView;
import com.dalmeren.dissolvekge.view.ImageSettingView;
import com.dalmeren.dissolvekge.view.RongtuSettingView;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.subtitles.VideoTrimActivity;
import com.dalmeren.subtitles.callback.ItemClickCallback;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.subtitles.subviews.SettingMusicView;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.dalmeren.util.LogUtils;
import com.dalmeren.util.ResUtils;
import com.dalmeren.util.ScreenUtils;
import com.lansosdk.box.OnLanSongSDKCompletedListener;
import com.lansosdk.box.OnLanSongSDKErrorListener;
import com.lansosdk.box.OnLanSongSDKProgressListener;
import com.umeng.analytics.MobclickAgent;
import com.valnero.animation.data.AudioConfig;
import com.valnero.animation.data.BitmapBackground;
import com.valnero.animation.data.RongTu;
import com.valnero.animation.widget.RongtuKGeDrawPadView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

public class RongtuKgeActivity extends BaseActivity {


  /**
   * Opens this screen with no extras, so every choice starts empty apart from the default
   * background decoded in onCreate.
   */
  @Keep public static void start(Activity activity) {
    Intent intent = new Intent(activity, RongtuKgeActivity.class);
    activity.startActivity(intent);
  }

  private RelativeLayout rootView;

  private GifSettingView gifSettingView;
  private RongtuSettingView rongtuSettingView;
  private ImageSettingView imageSettingView;
  private SettingMusicView musicSettingView;

  private LinearLayout toolBarContainer;
  /**
   * Set only when trimming finishes; an empty value means image-background mode, and the exit path
   * deletes the file at this path.
   */
  private String videoPath;                  //视频地址
  private String gifValue;                   //Gif 特效的名称
  /**
   * Assigned only in onCreate, so once a background item with an empty value clears it, it stays
   * null while this activity lives.
   */
  private Bitmap defaultBackground;          //默认背景图片
  /**
   * Decoded again from disk on every startPreview call, and it takes priority over
   * defaultBackground.
   */
  private String backgroundPath;   //背景图片地址
  private Bitmap rongtuBitmap;  //溶图图片
  /**
   * Null until the music panel reports. Its start and end positions hold the Music positions
   * multiplied by 1000.
   */
  private AudioConfig audioConfig;           //音频设置
  private RongtuKGeDrawPadView drawPadView;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 获取默认的背景图片
    defaultBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bg_rongtu_01);
    setContentView(R.layout.activity_rongtu_kge);
    MobclickAgent.onEvent(activity, "func_rongtu_k");
    // Adds views to rootView, so initViews must already have assigned rootView by this point or
    // this throws.
    initSettingViews();
  }

  @Override protected void initViews() {
    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });
    findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(RongtuKgeActivity.this, RongtuKgeHelpActivity.class);
        startActivity(intent);
      }
    });
    findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Checks run only without a video. A video alone is enough to compose, but image mode
        // needs a background and a non-empty music range.
        if (TextUtils.isEmpty(videoPath)) {
          if (TextUtils.isEmpty(backgroundPath)) {
            showToast("请选择视频或图背景后再合成！");
            return;
          }
          // A range whose start equals its end has zero length; for example, start 3000 and end
          // 3000 are rejected, while a null config passes.
          if (audioConfig != null && audioConfig.mStartPosition == audioConfig.getEndPosition()) {
            showToast("音乐时长为0！");
            return;
          }
        }
        // The dialog reports the resolution the user picked, which goes straight to startCompose
        // through composeVideo.
        Action1<Integer> action1 = new Action1<Integer>() {
          @Override public void call(Integer resolution) {
            composeVideo(resolution);
          }
        };
        new ResolutionDialog(RongtuKgeActivity.this, action1).show();
      }
    });
    rootView = (RelativeLayout) findViewById(R.id.root_view);
    drawPadView = (RongtuKGeDrawPadView) findViewById(R.id.rongtu_draw_pad_view);
    findViewById(R.id.img_button).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Order matters: the toolbar is hidden, the pad shrinks and the panel slides up, and then
        // a zero leftMargin brings the panel out from beyond the right edge.
        toolBarContainer.setVisibility(View.GONE);
        animateSettingPanelIn(imageSettingView);
        resetImageSettingMargin();
      }
    });
    findViewById(R.id.gif_button).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        toolBarContainer.setVisibility(View.GONE);
        animateSettingPanelIn(gifSettingView);
        resetGifSettingMargin();
      }
    });
    findViewById(R.id.video_button).setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        MediaSelector mediaSelector = new MediaSelector(RongtuKgeActivity.this);
        mediaSelector.selectVideo(path -> {
          // Any path that fails the video check is rejected before trimming, so videoPath never
          // holds it.
          if (!CommUtil.isVidioFile(path)) {
            showToast(getString(R.string.select_video_error));
            return;
          }
          VideoTrimActivity.start(RongtuKgeActivity.this, path, "下一步",
              false, new VideoTrimActivity.OnTrimVideoListener() {
                @Override public void onTrimVideo(String trimmedVideoPath, boolean isVideoTrans) {
                  // The pad is reset before the preview restarts so that it picks up the new
                  // source.
                  videoPath = trimmedVideoPath;
                  drawPadView.reset();
                  startPreview();
                }
              }, 5);
        });
      }
    });
    findViewById(R.id.rongtu_button).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        toolBarContainer.setVisibility(View.GONE);
        animateSettingPanelIn(rongtuSettingView);
        resetRongtuSettingMargin();
      }
    });
    findViewById(R.id.music_button).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        toolBarContainer.setVisibility(View.GONE);
        animateSettingPanelIn(musicSettingView);
        resetMusicSettingMargin();
      }
    });
    // Assigned last, but it is only read inside click handlers, which run after initViews returns.
    toolBarContainer = (LinearLayout) findViewById(R.id.tool_bar_container);
  }

  /**
   * The dialog is dismissed on both answers; only a confirmation deletes the trimmed video and
   * closes the screen.
   */
  private void onExitConfirmed(Dialog dialog, boolean isConfirmed) {
    dialog.dismiss();
    if (isConfirmed) {
      CommUtil.deleteFile(videoPath);
      finish();
    }
  }

  @Override public void onBackPressed() {
    // Back never closes the screen directly; it always goes through this confirmation prompt.
    new PromptDialog(this, "确定放弃溶图K歌视频编辑吗？", (dialog, isConfirmed) -> {
      onExitConfirmed(dialog, isConfirmed);
    }).show();
  }

  private ItemClickCallback gifSettingCallback = new ItemClickCallback() {
    @Override public void onItemClick(int actionPerformed, Object model) {
      // Code 100 means the panel is closing. Any other code with a SettingItem selects the GIF
      // whose value becomes the sticker path.
      if (actionPerformed == 100) {
        restoreSettingPanels();
      } else if (model instanceof SettingItem) {
        SettingItem data = (SettingItem) model;
        gifValue = data.getValue();
        startPreview();
      }
    }
  };

  private ItemClickCallback imageSettingCallback = new ItemClickCallback() {
    @Override public void onItemClick(int actionPerformed, Object model) {
      if (actionPerformed == 100) {
        restoreSettingPanels();
      } else if (model instanceof SettingItem) {
        SettingItem data = (SettingItem) model;
        backgroundPath = data.getValue();
        // An empty value clears the default as well, so the preview then has no background at all.
        if (TextUtils.isEmpty(backgroundPath)) {
          defaultBackground = null;
        }
        startPreview();
      }
    }
  };
  private ItemClickCallback rongtuSettingCallback = new ItemClickCallback() {
    @Override public void onItemClick(int actionPerformed, Object model) {
      if (actionPerformed == 100) {
        restoreSettingPanels();
      } else if (TextUtils.isEmpty(videoPath)) {
        showToast("请先选择视频，再选择溶图");
      } else if (model instanceof SettingItem) {
        SettingItem data = (SettingItem) model;
        if (TextUtils.isEmpty(data.getValue())) {
          rongtuBitmap = null;
        } else {
          // The item value is used as a drawable resource name: its id is resolved first, then
          // loaded as a bitmap.
          rongtuBitmap = ResUtils.getBitmap(ResUtils.getDrawableId(data.getValue()));
        }
        startPreview();
      }
    }
  };
  private ItemClickCallback musicSettingCallback = new ItemClickCallback() {
    @Override public void onItemClick(int actionPerformed, Object model) {
      if (100 == actionPerformed) {
        restoreSettingPanels();
      } else {
        // The model is expected to be a Bundle holding a float under "volume" and a Music under
        // "music"; a null bundle is ignored.
        Bundle bundle = (Bundle) model;
        if (bundle != null) {
          float volume = bundle.getFloat("volume");
          Music music = (Music) bundle.getSerializable("music");
          applyMusicVolume(volume, music);
        }
      }
    }
  };

  /**
   * With no track, only the original video volume changes: it is applied live, and any existing
   * track settings in audioConfig are kept. With a track, a live volume change is used where
   * possible, and the preview restarts when the track or its range changed. If nothing changed at
   * all, the final branch still restarts the preview.
   */
  private void applyMusicVolume(float volume, Music music) {
    if (music == null) {
      drawPadView.setVideoVolume(volume);
      if (audioConfig == null) {
        audioConfig = new AudioConfig();
      }
      audioConfig.setOrgVolume(volume);
    } else {
      boolean needRefresh = false;
      if (audioConfig != null) {
        // Only one live volume change is applied per call; if the original volume differs, a
        // changed music volume is applied only when a new track or range restarts the preview.
        if (audioConfig.getOrgVolume() != volume) {
          drawPadView.setVideoVolume(volume);
          needRefresh = !TextUtils.equals(audioConfig.getAudioPath(), music.getPath())
              || (audioConfig.getStartPosition() != music.getStartPosition() * 1000)
              || (audioConfig.getEndPosition() != music.getEndPosition() * 1000);
        } else if (TextUtils.equals(audioConfig.getAudioPath(), music.getPath())
            && (audioConfig.getStartPosition() == music.getStartPosition() * 1000)
            && (audioConfig.getEndPosition() == music.getEndPosition() * 1000)
            && (audioConfig.getAudioVolume() != music.getVolume())) {
          // Same track, same range and same video volume, but a new music volume: the change is
          // applied live and the preview keeps running.
          drawPadView.setAudioVolume(music.getVolume());
        } else {
          needRefresh = true;
        }
      } else {
        needRefresh = true;
      }
      // The config is always rebuilt from the latest Music. For example, a start of 2 and an end
      // of 12 are stored as 2000 and 12000.
      audioConfig = new AudioConfig();
      audioConfig.setOrgVolume(volume);
      audioConfig.setAudioPath(music.getPath());
      audioConfig.setAudioVolume(music.getVolume());
      audioConfig.setStartPosition(music.getStartPosition() * 1000);
      audioConfig.setEndPosition(music.getEndPosition() * 1000);
      if (needRefresh) {
        startPreview();
      }
    }
  }

  private void initSettingViews() {
    // Each panel is screen-wide, 200dp tall and bottom-aligned. A leftMargin equal to the screen
    // width parks it just past the right edge, out of view.
    int screenWidth = ScreenUtils.getScreenWidth(this);
    int settingPanelHeight =
        ScreenUtils.dpToPx(RongtuKgeActivity.this, 200.0F);

    //初始化添加图片的控件
    imageSettingView = new ImageSettingView(this);
    imageSettingView.setUp(imageSettingCallback);
    RelativeLayout.LayoutParams imageSettingLayoutParams =
        new RelativeLayout.LayoutParams(screenWidth, settingPanelHeight);
    imageSettingLayoutParams.leftMargin = ScreenUtils.getScreenWidth(this);
    imageSettingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    rootView.addView(imageSettingView, imageSettingLayoutParams);

    //初始化动态贴纸的view
    gifSettingView = new GifSettingView(this);
    gifSettingView.setUp(gifSettingCallback);
    RelativeLayout.LayoutParams gifSettingLayoutParams =
        new RelativeLayout.LayoutParams(screenWidth, settingPanelHeight);
    gifSettingLayoutParams.leftMargin = ScreenUtils.getScreenWidth(this);
    gifSettingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    rootView.addView(gifSettingView, gifSettingLayoutParams);

    //初始化溶图贴纸的view
    rongtuSettingView = new RongtuSettingView(this);
    rongtuSettingView.setUp(rongtuSettingCallback);
    RelativeLayout.LayoutParams rongtuSettingLayoutParams =
        new RelativeLayout.LayoutParams(screenWidth, settingPanelHeight);
    rongtuSettingLayoutParams.leftMargin = ScreenUtils.getScreenWidth(this);
    rongtuSettingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    rootView.addView(rongtuSettingView, rongtuSettingLayoutParams);

    //初始化音频设置的view
    musicSettingView = new SettingMusicView(this);
    musicSettingView.setUp(musicSettingCallback);
    RelativeLayout.LayoutParams musicSettingLayoutParams =
        new RelativeLayout.LayoutParams(screenWidth, settingPanelHeight);
    musicSettingLayoutParams.leftMargin = ScreenUtils.getScreenWidth(this);
    musicSettingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    rootView.addView(musicSettingView, musicSettingLayoutParams);
  }

  // 显示工具栏，并将各个设置面板移出屏幕
  private void restoreSettingPanels() {
    // All four panels are moved off-screen, whichever one was open, so the next button press
    // starts from a clean state.
    toolBarContainer.setVisibility(View.VISIBLE);
    animateDrawPadExpand();
    RelativeLayout.LayoutParams imageLayoutParams =
        (RelativeLayout.LayoutParams) imageSettingView.getLayoutParams();
    imageLayoutParams.leftMargin = ScreenUtils.getScreenWidth(this);
    imageSettingView.setLayoutParams(imageLayoutParams);
    RelativeLayout.LayoutParams gifLayoutParams =
        (RelativeLayout.LayoutParams) gifSettingView.getLayoutParams();
    gifLayoutParams.leftMargin = ScreenUtils.getScreenWidth(this);
    gifSettingView.setLayoutParams(gifLayoutParams);
    RelativeLayout.LayoutParams rongtuLayoutParams =
        (RelativeLayout.LayoutParams) rongtuSettingView.getLayoutParams();
    rongtuLayoutParams.leftMargin = ScreenUtils.getScreenWidth(this);
    rongtuSettingView.setLayoutParams(rongtuLayoutParams);
    RelativeLayout.LayoutParams musicLayoutParams =
        (RelativeLayout.LayoutParams) musicSettingView.getLayoutParams();
    musicLayoutParams.leftMargin = ScreenUtils.getScreenWidth(this);
    musicSettingView.setLayoutParams(musicLayoutParams);
  }

  private void animateDrawPadExpand() {
    // This is the inverse of animateSettingPanelIn. gap is 200dp minus 60dp, so on a density-2
    // screen it is 400 minus 120, which is 280px. With a pad 1400px tall, scaleFrom is 1 minus
    // 280/1400, which is 0.8, and the pad moves from -140 back to 0.
    int gap = ScreenUtils.dpToPx(this, 200.0F) - ScreenUtils.dpToPx(this, 60.0F);
    float scaleFrom = 1.0f - (gap * 1.0f) / drawPadView.getHeight();

    ObjectAnimator transYExpand =
        ObjectAnimator.ofFloat(drawPadView, "translationY", -gap / 2, 0.0f);
    ObjectAnimator scaleXExpand = ObjectAnimator.ofFloat(drawPadView, "scaleX", scaleFrom, 1.0f);
    ObjectAnimator scaleYExpand = ObjectAnimator.ofFloat(drawPadView, "scaleY", scaleFrom, 1.0f);

    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.setDuration(300);
    animatorSet.playTogether(transYExpand, scaleXExpand, scaleYExpand);
    animatorSet.start();
  }

  private void animateSettingPanelIn(View settingPanel) {

    // The pad scales about its default centre pivot, so losing gap pixels of height moves its top
    // down by gap/2. Shifting it up by gap/2 keeps the top edge fixed and frees gap pixels at the
    // bottom.
    int gap = ScreenUtils.dpToPx(this, 200.0F) - ScreenUtils.dpToPx(this, 60.0F);
    float gapFloat = gap;
    float scaleTo = 1.0f - (gapFloat * 1.0f) / drawPadView.getHeight();

    // 初始化相应的view的动画
    ObjectAnimator transYShrink =
        ObjectAnimator.ofFloat(drawPadView, "translationY", 0.0f, -gap / 2);
    ObjectAnimator scaleXShrink = ObjectAnimator.ofFloat(drawPadView, "scaleX", 1.0f, scaleTo);
    ObjectAnimator scaleYShrink = ObjectAnimator.ofFloat(drawPadView, "scaleY", 1.0f, scaleTo);
    // The panel rises gap pixels into place over the same 300ms, in step with the pad shrinking.
    ObjectAnimator settingSlideIn =
        ObjectAnimator.ofFloat(settingPanel, "translationY", gapFloat, 0.0f);

    //播放动画
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.setDuration(300);
    animatorSet.playTogether(transYShrink, settingSlideIn, scaleXShrink, scaleYShrink);
    animatorSet.start();
  }

  /**
   * 将面板的leftMargin置为0，使其显示在屏幕内
   */
  private void resetMusicSettingMargin() {
    RelativeLayout.LayoutParams layoutParams =
        (RelativeLayout.LayoutParams) musicSettingView.getLayoutParams();
    layoutParams.leftMargin = 0;
    musicSettingView.setLayoutParams(layoutParams);
  }

  /**
   * The same zero-margin step as the music panel; the new margin is applied on the next layout
   * pass.
   */
  private void resetRongtuSettingMargin() {
    RelativeLayout.LayoutParams layoutParams =
        (RelativeLayout.LayoutParams) rongtuSettingView.getLayoutParams();
    layoutParams.leftMargin = 0;
    rongtuSettingView.setLayoutParams(layoutParams);
  }

  private void resetImageSettingMargin() {
    RelativeLayout.LayoutParams layoutParams =
        (RelativeLayout.LayoutParams) imageSettingView.getLayoutParams();
    layoutParams.leftMargin = 0;
    imageSettingView.setLayoutParams(layoutParams);
  }

  private void resetGifSettingMargin() {
    RelativeLayout.LayoutParams layoutParams =
        (RelativeLayout.LayoutParams) gifSettingView.getLayoutParams();
    layoutParams.leftMargin = 0;
    gifSettingView.setLayoutParams(layoutParams);
  }

  /**
   * Every input is rebuilt from the fields on each call. The background comes from the chosen
   * file, falling back to the default. Sticker and blend are passed as null or empty when nothing
   * is chosen, and the audio config is passed as it stands.
   */
  private void startPreview() {
    String content = this.videoPath;
    BitmapBackground bitmapBackground = null;
    if (!TextUtils.isEmpty(backgroundPath)) {
      bitmapBackground = new BitmapBackground(BitmapFactory.decodeFile(backgroundPath));
    }
    if (bitmapBackground == null && defaultBackground != null) {
      bitmapBackground = new BitmapBackground(defaultBackground);
    }
    String stickerPath = gifValue;
    RongTu rongTu = null;
    if (rongtuBitmap != null) {
      rongTu = new RongTu(rongtuBitmap);
    }
    AudioConfig audioConfig = this.audioConfig;
    // A width of 0 means the pad has not been laid out yet. The preview is retried once after
    // 200ms, with no second width check.
    if (drawPadView.getWidth() == 0) {
      new Handler().postDelayed(new Runnable() {
        @Override public void run() {
          // The delayed run reads the fields again at run time, so any choice made during the
          // 200ms wait is included.
          String content = RongtuKgeActivity.this.videoPath;
          BitmapBackground bitmapBackground = null;
          if (!TextUtils.isEmpty(backgroundPath)) {
            bitmapBackground = new BitmapBackground(BitmapFactory.decodeFile(backgroundPath));
          }
          if (bitmapBackground == null && defaultBackground != null) {
            bitmapBackground = new BitmapBackground(defaultBackground);
          }
          String stickerPath = gifValue;
          RongTu rongTu = null;
          if (rongtuBitmap != null) {
            rongTu = new RongTu(rongtuBitmap);
          }
          AudioConfig audioConfig = RongtuKgeActivity.this.audioConfig;
          drawPadView.startVideo(content, bitmapBackground, stickerPath, rongTu, audioConfig);
        }
      }, 200);
    } else {
      drawPadView.startVideo(content, bitmapBackground, stickerPath, rongTu, audioConfig);
    }
  }

  @Override protected void onStop() {
    super.onStop();
    // Stopped on both pause and stop; a repeat stop call follows whenever both run.
    drawPadView.stop();
  }

  @Override protected void onPause() {
    super.onPause();
    drawPadView.stop();
  }

  @Override protected void onResume() {
    super.onResume();
    // Every resume restarts the preview from the stored choices, including the first one after
    // onCreate.
    startPreview();
  }

  private void composeVideo(int resolution) {
    // The progress callback shows the dialog again with each new percentage. Both the completion
    // and the error callbacks dismiss it.
    drawPadView.startCompose(resolution, new OnLanSongSDKProgressListener() {
      @Override
      public void onLanSongSDKProgress(long pts, int per) {
        LogUtils.logInfo("rongtu_kge", "合成视频：progress = l : " + pts + " , progress : " + per);
        showProgressDialog("视频合成中，进度" + per + "%");
      }
    }, new OnLanSongSDKCompletedListener() {
      @Override public void onLanSongSDKCompleted(String path) {
        dismissProgressDialog();
        LogUtils.logInfo("rongtu_kge", "合成视频：" + path);
        // An empty output path is treated as a failure, just like the error callback; otherwise
        // the result opens in the preview screen.
        if (!TextUtils.isEmpty(path)) {
          VideoPreviewActivity.start(activity, path, "", 5, true);
        } else {
          showToast("视频合成失败，请重试~");
        }
      }
    }, new OnLanSongSDKErrorListener() {
      @Override
      public void onLanSongSDKError(int reason) {
        dismissProgressDialog();
        // The error reason is not shown to the user; only a general retry message appears.
        showToast("视频合成失败，请重试~");
      }
    });
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onNotifyEvent(MessageEvent message) {
    // A save-success event closes this editor; any other event code is ignored.
    if (message.getCode() == MessageEvent.SAVE_SUCCESS) {
      finish();
    }
  }
}

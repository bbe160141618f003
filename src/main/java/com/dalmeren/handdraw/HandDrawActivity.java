/*
 * Editor for hand-drawn videos built on the `AV` from the intent. `loadScenes` either restores a
 * draft's scenes and hand-draw infos, or makes one scene per subtitle with its text as the first
 * object. Each info becomes a `HandDrawObject` in `objects`, which is handed to the draw pad
 * player. After any change to objects, their times or their order, `refreshBoard` re-sorts
 * `objects` and rebuilds the `infos` shown on the timeline. New elements join the scene under the
 * current preview time, timed to start after that scene's earlier objects. Gesture choices are
 * held in fields until the panel confirms them, and saving composes the video through the player.
 */
package com.dalmeren.handdraw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.InputDialog;
import com.dalmeren.component.ResolutionDialog;
import com.dalmeren.component.frames.AudioPreviewProgressBar;
import com.dalmeren.data.SceneInfo;
import com.dalmeren.handdraw.gesture.GestureAnimationItem;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.GestureInfo;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.SettingHandDrawGestureFragment;
import com.dalmeren.subtitles.subviews.SettingHandDrawGestureView;
import com.dalmeren.ui.R;
import com.dalmeren.view.HandDrawInfoListView;
import com.valnero.animation.captions.CaptionAnimationStyles;
import com.valnero.animation.data.ColorBackground;
import com.valnero.animation.widget.DrawPadViewPlayer;
import com.valnero.animation.widget.handdraw.GestureAnimationType;
import com.valnero.animation.widget.handdraw.HandDrawInfo;
import com.valnero.animation.widget.handdraw.HandDrawObject;
import com.valnero.animation.widget.handdraw.HandGesture;
import com.valnero.animation.widget.handdraw.IHandDrawEditListener;
import com.valnero.animation.widget.handdraw.PicHandDrawInfo;
import com.valnero.animation.widget.handdraw.SvgHandDrawInfo;
import com.valnero.animation.widget.handdraw.TextHandDrawInfo;
import com.valnero.animation.widget.handdraw.TextHandDrawObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 手绘视频：字幕每一句是一个场景，句子的文字由手势写在白色画板上；场景里可再添加素材（素材库或本地图片）。
 * 同一场景的对象按加入顺序依次画出，前一个画完下一个才开始，都保持到场景结束。
 * 对象可在画板上拖动、缩放、删除，在时间轴上调整起止时间，可换出现动画和手势；保存时合成视频并进入预览页。
 */
public class HandDrawActivity extends BaseActivity {
    /**
     * Request code that `onActivityResult` checks to recognise a returned element.
     */
    private static final int REQUEST_ELEMENT = 1;

    DrawPadViewPlayer playerView;
    AudioPreviewProgressBar progressBar;
    HandDrawInfoListView infoListView;
    RecyclerView animationListView;
    SettingHandDrawGestureView gestureSettingView;

    /**
     * Holds scenes, hand-draw infos, the global gesture and the audio. Edits here write back into
     * it.
     */
    private AV av;
    /**
     * Kept sorted by start time, because `sceneAt` takes the first scene that ends after a given
     * time.
     */
    private ArrayList<SceneInfo> scenes = new ArrayList<>();
    private ArrayList<HandDrawObject> objects = new ArrayList<>();
    /**
     * Timeline rows, rebuilt in place by `refreshBoard` in the same order as `objects`.
     */
    private ArrayList<HandDrawInfo> infos = new ArrayList<>();
    private ArrayList<GestureAnimationItem> animationItems = new ArrayList<>();
    private GestureAnimationListAdapter animationAdapter;
    private HandDrawObject gestureTarget;   //正在设置手势的对象，null时设置全局手势
    /**
     * Pending gesture id and size from the panel. They are written to the target or global setting
     * only on confirm.
     */
    private int gestureId;
    private float gestureSize;
    /**
     * Set from the preview callback's progress in seconds; for example, 2.5 becomes 2500.
     */
    private long currentTimeMs;   //预览的当前时间，新素材加到此时的场景

    @Keep
    public static void start(Activity activity, AV av, boolean fromDraft) {
        Intent intent = new Intent(activity, HandDrawActivity.class);
        intent.putExtra("av", av);
        intent.putExtra("isDraft", fromDraft);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews() {
        // Save opens the resolution dialog. The chosen width drives composition, and the progress
        // bar is paused while composing.
        setTitleBar("手绘视频", true).setRightText("保存", v -> new ResolutionDialog(activity, width -> {
            showProgressDialog(false, "视频合成中，进度0%");
            composeVideo(width);
            progressBar.pause();
        }).show());
        playerView = findViewById(R.id.drawpadview_player);
        progressBar = findViewById(R.id.videoFrameProgressbar);
        infoListView = findViewById(R.id.handDrawListView);
        animationListView = findViewById(R.id.animationListView);
        gestureSettingView = findViewById(R.id.gestureSettingView);

        findViewById(R.id.menuElement).setOnClickListener(v -> ElementSelectActivity.start(activity, REQUEST_ELEMENT));
        // Passing null means the panel edits the global gesture.
        findViewById(R.id.menuGesture).setOnClickListener(v -> showGestureSetting(null));
        gestureSettingView.setUp((action, value) -> onGestureSetting(action, value));

        // Insertion order matters because the adapter reports a position that is looked up in
        // `animationItems`.
        addAnimationItem(GestureAnimationType.DRAW_GRADUALLY, "逐渐画出", "手势沿笔画一笔笔画出");
        addAnimationItem(GestureAnimationType.DRAW_DIRECTLY_TOP_2_BOTTOM, "从上到下画出", "手势从上往下来回扫出");
        addAnimationItem(GestureAnimationType.DRAW_DIRECTLY_LEFT_2_RIGHT, "从左到右画出", "手势从左往右来回扫出");
        addAnimationItem(GestureAnimationType.MOVE_LEFT_2_RIGHT, "从左到右移入", "手势把对象从左边拖进来");
        addAnimationItem(GestureAnimationType.MOVE_RIGHT_2_LEFT, "从右到左移入", "手势把对象从右边拖进来");
        addAnimationItem(GestureAnimationType.MOVE_TOP_2_BOTTOM, "从上到下移入", "手势把对象从上边拖进来");
        addAnimationItem(GestureAnimationType.MOVE_BOTTOM_2_TOP, "从下到上移入", "手势把对象从下边拖进来");
        addAnimationItem(GestureAnimationType.APPEAR_DIRECTLY, "直接出现", "不画，到时间直接显示");
        animationAdapter = new GestureAnimationListAdapter(activity, animationItems);
        animationAdapter.setListener(position -> applyAnimation(animationItems.get(position).getType()));
        animationListView.setLayoutManager(new LinearLayoutManager(activity));
        animationListView.setAdapter(animationAdapter);

        // `av` must be present. Every later step reads it, starting with `loadScenes`.
        av = (AV) getIntent().getSerializableExtra("av");
        // Scenes and objects are filled before the player, the timeline and the first
        // `refreshBoard` receive them.
        loadScenes();

        playerView.setPreviewListener((progress, duration) -> runOnUiThread(() -> {
            currentTimeMs = (long) (progress * 1000);
            progressBar.updateProgress(progress);
        }));
        // The duration is stored in milliseconds and divided by 1000 for the progress bar.
        playerView.setOnPreparedListener(mediaPlayer -> progressBar.setPlayer(playerView, av.getDuration() / 1000));
        playerView.setOnCompletionListener(mediaPlayer -> {
            progressBar.showPlayIcon();
            // Restarts on completion, so the preview loops.
            playerView.restart();
        });
        playerView.setPlayerController(progressBar);
        playerView.setHandDrawObject(objects, new IHandDrawEditListener() {
            @Override
            public void onSetGesture(HandDrawObject object) {
                showGestureSetting(object);
            }

            @Override
            public void onEdit(TextHandDrawObject object) {
                editText(object);
            }

            @Override
            public void onDelete(HandDrawObject object) {
                // Removed from both `objects` and `av`, so the saved project also loses the
                // object.
                objects.remove(object);
                av.removeHandDrawInfo(object.getHandDrawInfo().getId());
                refreshBoard();
            }

            @Override
            public void onItemSelectChange() {
                showAnimations();
            }

            @Override
            public void onAreaChange(HandDrawObject obj) {
            }
        });
        infoListView.setData(infos, new HandDrawInfoListView.Listener() {
            @Override
            protected void onInfoChanged(HandDrawInfo info) {
                // Matched by identity: only the object built from this exact info recalculates its
                // timing.
                for (HandDrawObject object : objects) {
                    if (object.getHandDrawInfo() == info) {
                        object.onTimeRangeChange();
                    }
                }
                refreshBoard();
            }
        });
        refreshBoard();
        // 预览300ms后开始，等画板布局好再按它的大小建立；白色画板，字幕不另作字幕条显示
        playerView.postDelayed(() -> playerView.startHandDraw(av.getAudioPath(), new ArrayList<>(),
                CaptionAnimationStyles.STYLE_ANIMATION_NONE, null, 0, null, true,
                new ColorBackground("#FFFFFF"), false), 300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_draw);
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerView.pause();
        progressBar.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data adds an element.
        if (requestCode == REQUEST_ELEMENT && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("path");
            HandDrawInfo info;
            // An extension check that ignores case picks an SVG info; any other file is treated as
            // a picture.
            if (path.toLowerCase().endsWith(".svg")) {
                info = new SvgHandDrawInfo();
                ((SvgHandDrawInfo) info).setPath(path);
            } else {
                info = new PicHandDrawInfo();
                ((PicHandDrawInfo) info).setPath(path);
            }
            // The object is placed before it is added, so it does not count itself when its start
            // time and height are computed.
            placeInScene(info, sceneAt(currentTimeMs));
            addObject(info);
            refreshBoard();
        }
    }

    /**
     * 草稿里已有场景时按原样恢复；否则每句字幕建一个场景，句子文字作为场景的第一个手绘对象。
     */
    private void loadScenes() {
        // A draft already has scenes. Its map values are sorted by start time because `values()`
        // does not promise that order.
        if (av.getSceneInfoList() != null && !av.getSceneInfoList().isEmpty()) {
            scenes.addAll(av.getSceneInfoList().values());
            Collections.sort(scenes, (s1, s2) -> Long.compare(s1.getStartTimeMs(), s2.getStartTimeMs()));
            // Restored infos keep their saved times and positions and are not placed again.
            for (HandDrawInfo info : av.getHandDrawInfoList().values()) {
                addObject(info);
            }
            return;
        }
        // With no draft, each subtitle's id, text and time range become one scene.
        for (Subtitle subtitle : av.getSubtitles()) {
            SceneInfo scene = new SceneInfo();
            scene.setId(subtitle.getId());
            scene.setText(subtitle.getText());
            scene.setStartTimeMs(subtitle.getStartTimeMs());
            scene.setEndTimeMs(subtitle.getEndTimeMs());
            scenes.add(scene);
            av.addScene(scene);

            TextHandDrawInfo info = new TextHandDrawInfo();
            info.setStr(subtitle.getText());
            // 字号最大48，长句缩小到能放进600宽的画板
            info.setTextSize(Math.min(48, 540 / Math.max(1, subtitle.getText().length())));
            info.setTextColor("#000000");
            // The scene is still empty here, so the text begins at the scene's start and keeps the
            // default height.
            placeInScene(info, scene);
            addObject(info);
        }
    }

    /**
     * 当前时间所在的场景，时间在所有场景之后时取最后一个。
     */
    private SceneInfo sceneAt(long timeMs) {
        // The first scene that ends after `timeMs`. With scenes 0–3000 and 3000–7000, 3000 falls
        // in the second, and any time before the first scene maps to the first.
        for (SceneInfo scene : scenes) {
            if (timeMs < scene.getEndTimeMs()) {
                return scene;
            }
        }
        // This needs at least one scene; an empty list throws here.
        return scenes.get(scenes.size() - 1);
    }

    /**
     * 放进场景：从场景里已有对象的出现动画都结束时开始，到场景结束时消失；位置在已有对象下方。
     */
    private void placeInScene(HandDrawInfo info, SceneInfo scene) {
        // The start is the later of the scene start and the end of any appear animation already in
        // the scene. The animation end is in microseconds and is divided by 1000. For example, for
        // a scene of 2000–8000 whose text finishes appearing at 4500000 µs, the new object runs
        // from 4500 to 8000.
        long beginMs = scene.getStartTimeMs();
        int count = 0;
        for (HandDrawObject object : objects) {
            if (TextUtils.equals(object.getHandDrawInfo().getSceneId(), scene.getId())) {
                beginMs = Math.max(beginMs, object.mAppearEndTimeUs / 1000);
                count++;
            }
        }
        info.setSceneId(scene.getId());
        info.setSceneBeginTimeMs(scene.getStartTimeMs());
        info.setSceneEndTimeMs(scene.getEndTimeMs());
        info.setTimeRange(beginMs, scene.getEndTimeMs());
        // Each object already in the scene pushes this one down 200, so a third object moves by
        // 400.
        info.setCenterY(info.getCenterY() + 200 * count);
    }

    private void addObject(HandDrawInfo info) {
        // The object gets its gesture from the current settings, and the info is also registered
        // in `av`.
        objects.add(HandDrawObject.createHandDrawObject(this, info, createGesture(info)));
        av.addHandDrawInfo(info);
    }

    /**
     * 对象的手势：GESTURE_ID_GLOBAL时用全局手势；"无"或找不到的手势不画手。
     */
    private HandGesture createGesture(HandDrawInfo info) {
        int id = info.getGestureId();
        float size = info.getGestureSize();
        // An object following the global setting takes both its id and its size from `av`.
        if (id == HandDrawInfo.GESTURE_ID_GLOBAL) {
            id = av.getGlobalHandDrawGestureId();
            size = av.getGlobalHandDrawGestureSize();
        }
        GestureInfo gesture = SettingHandDrawGestureFragment.findGestureById(id);
        // Returns null, meaning no hand is drawn, for an unknown id or a negative one such as the
        // "none" choice.
        if (gesture == null || gesture.getId() < 0) {
            return null;
        }
        // The pen tip is given as a fraction of the icon size; for example, a tip at (30,10) on a
        // 100x200 icon becomes 0.3 and 0.05.
        return new HandGesture(this, gesture.getIconResId(), gesture.getTipX() * 1f / gesture.getWidth(),
                gesture.getTipY() * 1f / gesture.getHeight(), size);
    }

    /**
     * 对象按开始时间排序（后画的在上层），时间轴按场景最多的对象数排行并重画。
     */
    private void refreshBoard() {
        // Uses the natural ordering of `HandDrawObject`. `infos` then follows that order.
        Collections.sort(objects);
        infos.clear();
        HashMap<String, Integer> rows = new HashMap<>();
        int maxRows = 1;
        for (HandDrawObject object : objects) {
            HandDrawInfo info = object.getHandDrawInfo();
            infos.add(info);
            // Counts objects per scene id, so `maxRows` is the largest count in any scene. Scenes
            // with 2 and 3 objects give 3 rows, for a height of 390.
            int row = rows.containsKey(info.getSceneId()) ? rows.get(info.getSceneId()) + 1 : 1;
            rows.put(info.getSceneId(), row);
            maxRows = Math.max(maxRows, row);
        }
        // 时间轴放在滚动视图里，按最小尺寸量出：宽为总时长，每行130px
        infoListView.setMinimumWidth((int) (av.getDuration() * SceneInfo.mWidthPerSecond / 1000));
        infoListView.setMinimumHeight(maxRows * 130);
        infoListView.postInvalidate();
        playerView.mShouHuiView.postInvalidate();
    }

    /**
     * 选中对象时显示出现动画列表并标出它的动画，没有选中时收起。
     */
    private void showAnimations() {
        HandDrawObject selected = selectedObject();
        animationListView.setVisibility(selected != null ? View.VISIBLE : View.GONE);
        if (selected != null) {
            for (GestureAnimationItem item : animationItems) {
                // Marks only the item whose type equals the selected object's animation.
                item.setSelected(item.getType() == selected.getGestureAnimationType());
            }
            animationAdapter.notifyDataSetChanged();
        }
        infoListView.postInvalidate();
    }

    private HandDrawObject selectedObject() {
        for (HandDrawObject object : objects) {
            if (object.isSelected()) {
                return object;
            }
        }
        return null;
    }

    private void applyAnimation(GestureAnimationType type) {
        HandDrawObject selected = selectedObject();
        // Does nothing when no object is selected.
        if (selected != null) {
            selected.setGestureAnimationType(type);
            showAnimations();
            playerView.mShouHuiView.postInvalidate();
        }
    }

    /**
     * 手势面板：object为null时设置全局手势，否则设置该对象的手势（可选"无"和"全局"）。
     */
    private void showGestureSetting(HandDrawObject object) {
        // Remembers which object the confirm step applies to; null means the global setting.
        gestureTarget = object;
        if (object == null) {
            gestureId = av.getGlobalHandDrawGestureId();
            gestureSize = av.getGlobalHandDrawGestureSize();
        } else {
            gestureId = object.getHandDrawInfo().getGestureId();
            gestureSize = object.getHandDrawInfo().getGestureSize();
            // Only per-object editing enables every gesture, including the none and global
            // choices.
            gestureSettingView.enableAllGestures();
        }
        gestureSettingView.applySettings(gestureId, gestureSize);
        gestureSettingView.setVisibility(View.VISIBLE);
    }

    /**
     * 51选手势，52调大小，100确定：确定时把手势用到对象上，或设为全局手势并用到跟随全局的对象上。
     */
    private void onGestureSetting(int action, Object value) {
        if (action == 51) {
            gestureId = (int) value;
        } else if (action == 52) {
            gestureSize = (float) value;
        } else if (action == 100) {
            if (gestureTarget == null) {
                av.setGlobalHandDrawGestureId(gestureId);
                av.setGlobalHandDrawGestureSize(gestureSize);
            } else {
                gestureTarget.getHandDrawInfo().setGestureId(gestureId);
                gestureTarget.getHandDrawInfo().setGestureSize(gestureSize);
            }
            // Every object gets a new gesture, because a global change affects all objects that
            // follow the global setting.
            for (HandDrawObject object : objects) {
                object.setHandGesture(createGesture(object.getHandDrawInfo()));
            }
            gestureSettingView.setVisibility(View.GONE);
            playerView.mShouHuiView.postInvalidate();
        }
    }

    /**
     * 修改手绘文字：新文字在原区域里重新画出。
     */
    private void editText(TextHandDrawObject object) {
        TextHandDrawInfo info = (TextHandDrawInfo) object.getHandDrawInfo();
        new InputDialog(activity, info.getStr(), (dialog, sure, text) -> {
            dialog.dismiss();
            // Cancelling or entering empty text leaves the object as it was.
            if (sure && !TextUtils.isEmpty(text)) {
                info.setStr(text);
                // A new object is built from the same info with the new text and put in the old
                // object's slot, so its order and timeline row are kept.
                objects.set(objects.indexOf(object), HandDrawObject.createHandDrawObject(this, info, createGesture(info)));
                refreshBoard();
            }
        }).show();
    }

    private void composeVideo(int outputWidth) {
        playerView.startCompose(outputWidth,
                (time, percent) -> showProgressDialog("视频合成中，进度" + percent + "%"),
                path -> {
                    dismissProgressDialog();
                    // An empty path counts as a failure, just like the error callback.
                    if (!TextUtils.isEmpty(path)) {
                        VideoPreviewActivity.start(activity, path, "", 8, true);
                    } else {
                        showToast("视频合成失败，请重试~");
                    }
                },
                errorCode -> {
                    dismissProgressDialog();
                    showToast("视频合成失败，请重试~");
                });
    }

    private void addAnimationItem(GestureAnimationType type, String title, String description) {
        // Every animation choice shares the same icon and differs only by type and text.
        animationItems.add(new GestureAnimationItem(type, R.drawable.gesture_animation_ico, title, description));
    }
}

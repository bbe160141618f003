/*
 * Holds one editing project's state: media paths and clip range, subtitle lists, text and render
 * settings, two backgrounds, an opening animation, and hand-draw and scene records kept in maps
 * keyed by their ids. Identity rests on id, which the constructor builds from the creation time.
 * equals and hashCode both use id, compareTo orders projects newest first by time, and file paths
 * come from FileManager under the id. Hand-draw records are split by subclass into three maps when
 * added and merged back when read, and several members are created on first use.
 */
package com.dalmeren.subtitles.entity;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dalmeren.common.BaseObject;
import com.dalmeren.common.FileManager;
import com.dalmeren.data.SceneInfo;
import com.dalmeren.music.entity.Music;
import com.dalmeren.music.entity.OpenAnimationConfig;
import com.valnero.animation.widget.handdraw.HandDrawInfo;
import com.valnero.animation.widget.handdraw.PicHandDrawInfo;
import com.valnero.animation.widget.handdraw.SvgHandDrawInfo;
import com.valnero.animation.widget.handdraw.TextHandDrawInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class AV extends BaseObject implements Comparable<AV> {

    /**
     * video/audio 的duration时间
     */
    private long duration;
    /**
     * 预览屏幕的比例
     */
    public float scaleRatio;

    /**
     * 视频剪辑的参数
     */
    public long startPostion;
    public long endPostion;
    public boolean isClip;

    private String videoPath;
    private String audioPath;
    private String voicePath;
    private String outPath;
    private List<Subtitle> titles = new ArrayList<>();
    // 如果是0，那就是文字。如果是1,那就是字幕
    private int type;
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_SUBTITLE = 1;
    public static final int TYPE_LRC = 2;
    public static final int TYPE_STORY = 3;
    public static final int TYPE_MUSIC = 4;
    public static final int TYPE_HANDRAW = 5;
    private List<Subtitle> subtitles = new ArrayList<>();
    private boolean isKaraok2Line;
    private String id;
    //当前的时间
    private long time;
    // music
    private Music music;
    private Map<String,String> uiMenuMap;
    private int emojiIconSize = 50;

    //渲染方式列表
    //渲染普通的文字 单纯的每句显示文字
    public static final int RENDER_MODE_LINE_NORMAL = 0;
    //渲染的是渐变文字 每一句 都是渐变的文字
    public static final int RENDER_MODE_LINE_GRADIENT = 1;
    public static final int RENDER_MODE_LINE_POS = 2;
    //每个字 一个一个的渲染
    public static final int RENDER_MODE_LINE_WORD = 3;


    //音量
    private float volume = 1.0f;
    //文字对齐方式
    private int captionAlignIndex = 1;

    //自定义的文字加重值
    private int textEffect;//加重等级
    private int textEffect2;//加重等级


    //长短句艺术字
    private String textEmoji;
    //长短句的文字动效
    private String textAniStyle;

    /**
     * Main background; it stays null until setBackground is called, since nothing here creates
     * one.
     */
    private AVBackground background;
    //大融图功能
    private AVBackground rongTuBackground;

    //字距调整
    private float wordMargin = 0f;

    /**
     * Public and possibly null; reading it through getOpenAnimation, or writing through the two
     * setters, first creates a default OpenAnimationConfig.
     */
    public OpenAnimationConfig openAnimation;

    private String gif3dPath;

    private String sticker;

    // 全局手绘手势内容
    private int globalGestureId = 0;

    // 全局手绘手势尺寸(默认0.5f)
    private float globalHandDrawGestureSize = 0.5f;

    // 视频帧上绘制的手绘信息列表
    private HashMap<String, PicHandDrawInfo> picHandDrawInfoList = new HashMap<>();
    /**
     * Each map holds one subclass of HandDrawInfo keyed by getId; getHandDrawInfo searches them as
     * one id space in pic, svg, text order.
     */
    private HashMap<String, SvgHandDrawInfo> svgHandDrawInfoList = new HashMap<>();
    private HashMap<String, TextHandDrawInfo> textHandDrawInfoList = new HashMap<>();

    /**
     * Scenes keyed by SceneInfo.getId; getSceneInfoList hands out this map itself.
     */
    private HashMap<String, SceneInfo> sceneInfoMap = new HashMap<>();
    /**
     * id and time share one currentTimeMillis reading, so a reading of 123 gives id "av_123" and
     * time 123; two instances made in the same millisecond get the same id and therefore count as
     * equal.
     */
    public AV(){
        long signTime = System.currentTimeMillis();
        this.id = "av_" + signTime;
        this.time = signTime;
    }
    public String getGif3dPath() {
        return gif3dPath;
    }

    public void setGif3dPath(String gif3dPath) {
        this.gif3dPath = gif3dPath;
    }

    public String getSticker() {
        return sticker;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    /**
     * Never returns null: it creates a default config on first use, as both setters below also do
     * before writing.
     */
    public OpenAnimationConfig getOpenAnimation() {
        if(this.openAnimation == null){
            this.openAnimation = new OpenAnimationConfig();
        }
        return openAnimation;
    }

    public void setOpenAnimationDuration(float duration){
        if(this.openAnimation == null){
            this.openAnimation = new OpenAnimationConfig();
        }
        this.openAnimation.setOpenAnimationDuration(duration);
    }

    public void setOpenAnimationStyle(int style){
        if(this.openAnimation == null){
            this.openAnimation = new OpenAnimationConfig();
        }
        this.openAnimation.setOpenAnimationStyle(style);
    }

    public float getWordMargin() {
        return wordMargin;
    }

    public void setWordMargin(float wordMargin) {
        this.wordMargin = wordMargin;
    }

    public AVBackground getRongTuBackground() {
        return rongTuBackground;
    }

    public void setRongTuBackground(AVBackground rongTuBackground) {
        this.rongTuBackground = rongTuBackground;
    }

    public AVBackground getBackground() {
        return background;
    }

    public void setBackground(AVBackground bg) {
        this.background = bg;
    }

    public void setTextAniStyle(String textAniStyle) {
        this.textAniStyle = textAniStyle;
    }
    public void setTextEffect(int type) {
        this.textEffect = type;
    }

    public void setTextEffect2(int type) {
        this.textEffect2 = type;
    }

    public int getTextEffect() {
        return textEffect;
    }

    public int getTextEffect2() {
        return textEffect2;
    }

    public String getTextAniStyle() {
        return textAniStyle;
    }

    public String getTextEmoji() {
        return textEmoji;
    }

    public void setTextEmoji(String textEmoji) {
        this.textEmoji = textEmoji;
    }

    public String getOutPath() {
        return outPath;
    }

    public void setOutPath(String outPath) {
        this.outPath = outPath;
    }

    public int getCaptionAlignIndex() {
        return captionAlignIndex;
    }

    public void setCaptionAlignIndex(int type) {
        this.captionAlignIndex = type;
    }

    public Music getMusic() {
        return music;
    }

    public void setMusic(Music music) {
        this.music = music;
    }



    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Resolves fileName inside this project's folder from FileManager, which is keyed by id, so
     * setId changes where both this method and getRoot point.
     */
    public String getFilePath(String fileName){
        return FileManager.get().getAVFilePath(id,fileName);
    }

    public String getRoot(){
        return FileManager.get().getAVRoot(id);
    }

    public boolean isKaraok2Line() {
        return isKaraok2Line;
    }

    public void setKaraok2Line(boolean karaok2Line) {
        isKaraok2Line = karaok2Line;
    }

    public List<Subtitle> getTitles() {
        return titles;
    }

    /**
     * Stores the caller's list itself, so later changes on either side are shared.
     */
    public void setTitles(List<Subtitle> titles) {
        this.titles = titles;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(List<Subtitle> subtitles) {
        this.subtitles = subtitles;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * TextUtils.equals treats two null ids as equal, so two AVs whose ids were set to null equal
     * each other, matching their shared hashCode of 0.
     */
    @Override
    public boolean equals(Object obj) {
        // Objects that are not AV fall through to the superclass equals; hashCode is derived
        // from the id.
        if(obj == null){
            return false;
        }
        if(obj == this){
            return true;
        }
        if(obj instanceof AV){
            AV av = (AV)obj;
            return TextUtils.equals(getId(), av.getId());
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Newest first: with this.time 100 and av.time 200, Long.compare(200, 100) is 1, so this sorts
     * after av. A null argument returns -1, which places this before it.
     */
    @Override
    public int compareTo(AV av) {
        if(av == null){
            return -1;
        }
        return Long.compare(av.time,time);
    }

    /**
     * 获取媒体的比例
     */
    public float getScaleRatio() {
        return scaleRatio;
    }

    public void setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Created on first read so callers can put entries directly; setUiMenuMap may still install
     * null, and the next read then replaces it with an empty map.
     */
    public Map<String,String> getUiMenuMap() {
        if(uiMenuMap == null){
            uiMenuMap = new HashMap<>();
        }
        return uiMenuMap;
    }

    public int getEmojiIconSize() {
        return emojiIconSize;
    }

    public void setEmojiIconSize(int emojiIconSize) {
        this.emojiIconSize = emojiIconSize;
    }

    public void setUiMenuMap(Map<String,String> uiMenuMap) {
        this.uiMenuMap = uiMenuMap;
    }

    /**
     * 添加绘制到当前视频帧的手绘图片信息
     */
    public void addHandDrawInfo(HandDrawInfo handDrawInfo){
        if (picHandDrawInfoList == null) {
            picHandDrawInfoList = new HashMap<>();
        }
        if (svgHandDrawInfoList == null) {
            svgHandDrawInfoList = new HashMap<>();
        }
        if (textHandDrawInfoList == null) {
            textHandDrawInfoList = new HashMap<>();
        }
        if(handDrawInfo instanceof PicHandDrawInfo){
            picHandDrawInfoList.put(handDrawInfo.getId(), (PicHandDrawInfo) handDrawInfo);
        }else if(handDrawInfo instanceof SvgHandDrawInfo){
            svgHandDrawInfoList.put(handDrawInfo.getId(), (SvgHandDrawInfo) handDrawInfo);
        }else if(handDrawInfo instanceof TextHandDrawInfo){
            textHandDrawInfoList.put(handDrawInfo.getId(), (TextHandDrawInfo) handDrawInfo);
        }
    }

    /**
     * 添加绘制到当前视频帧的场景信息
     */
    public void addScene(SceneInfo sceneInfo) {
        if (sceneInfoMap == null) {
            sceneInfoMap = new HashMap<>();
        }
        sceneInfoMap.put(sceneInfo.getId(), sceneInfo);
    }
    /**
     * 根据handDraw Id获取已保存绘制信息
     */
    public HandDrawInfo getHandDrawInfo(String handDrawInfoId) {
        // Lookups skip any of the three maps that are null after deserialization.
        if (picHandDrawInfoList != null && picHandDrawInfoList.containsKey(handDrawInfoId)) {
            return picHandDrawInfoList.get(handDrawInfoId);
        } else if (svgHandDrawInfoList != null && svgHandDrawInfoList.containsKey(handDrawInfoId)) {
            return svgHandDrawInfoList.get(handDrawInfoId);
        } else if (textHandDrawInfoList != null && textHandDrawInfoList.containsKey(handDrawInfoId)) {
            return textHandDrawInfoList.get(handDrawInfoId);
        } else {
            // No map holding the id, or all three being null, gives null.
            return null;
        }
    }

    /**
     * 根据scene Id获取已保存场景信息
     */
    public SceneInfo getSceneInfo(String sceneInfoId) {
        // Null when the map is null or lacks the id.
        return sceneInfoMap != null ? sceneInfoMap.get(sceneInfoId) : null;
    }

    /**
     * 获取当前视频帧绘制的手绘图片信息
     */
    public HashMap<String, HandDrawInfo> getHandDrawInfoList() {
        HashMap<String, HandDrawInfo> handDrawInfoList = new HashMap<>();
        if (picHandDrawInfoList != null) {
            for (String key : picHandDrawInfoList.keySet()) {
                handDrawInfoList.put(key, picHandDrawInfoList.get(key));
            }
        }
        if (svgHandDrawInfoList != null) {
            for (String key : svgHandDrawInfoList.keySet()) {
                handDrawInfoList.put(key, svgHandDrawInfoList.get(key));
            }
        }
        if (textHandDrawInfoList != null) {
            for (String key : textHandDrawInfoList.keySet()) {
                handDrawInfoList.put(key, textHandDrawInfoList.get(key));
            }
        }
        return handDrawInfoList;
    }

    /**
     * 获取场景列表
     */
    public HashMap<String, SceneInfo> getSceneInfoList() {
        // Returns the live map, possibly null, so a caller's edits change this AV's scenes.
        return sceneInfoMap;
    }

    /**
     * 从已保存信息中删除指定信息
     */
    public void removeHandDrawInfo(String handDrawInfoId) {
        if (picHandDrawInfoList != null && picHandDrawInfoList.containsKey(handDrawInfoId)) {
            picHandDrawInfoList.remove(handDrawInfoId);
        }
        if (svgHandDrawInfoList != null && svgHandDrawInfoList.containsKey(handDrawInfoId)) {
            svgHandDrawInfoList.remove(handDrawInfoId);
        }
        if (textHandDrawInfoList != null && textHandDrawInfoList.containsKey(handDrawInfoId)) {
            textHandDrawInfoList.remove(handDrawInfoId);
        }
    }

    /**
     * 从已保存信息中删除指定场景信息
     */
    public void removeScene(String sceneId) {
        if (sceneInfoMap != null) {
            sceneInfoMap.remove(sceneId);
        }
    }

    /**
     * Replaces all scenes with the results of SceneInfo.copy, keyed by id. list must not be null,
     * and a later entry with a repeated id overwrites an earlier one.
     */
    public void setSceneInfoList(ArrayList<SceneInfo> list) {
        if (sceneInfoMap == null) {
            sceneInfoMap = new HashMap<>();
        }else {
            sceneInfoMap.clear();
        }
        for (SceneInfo val : list) {
            sceneInfoMap.put(val.getId(), val.copy());
        }
    }

    public int getGlobalHandDrawGestureId() {
        return globalGestureId;
    }

    public void setGlobalHandDrawGestureId(int globalGestureId) {
        this.globalGestureId = globalGestureId;
    }

    public float getGlobalHandDrawGestureSize() {
        return globalHandDrawGestureSize;
    }

    public void setGlobalHandDrawGestureSize(float globalHandDrawGestureSize) {
        this.globalHandDrawGestureSize = globalHandDrawGestureSize;
    }

}

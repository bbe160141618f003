package com.dalmeren.data;

import com.dalmeren.handdraw.data.ElementCategory;
import com.dalmeren.subtitles.entity.BackgroundItem;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.subtitles.entity.StyleEntity;
import com.dalmeren.subtitles.entity.TextFont;
import com.dalmeren.text.impl.VoiceType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑器用到的选项表，由EditorDataLoader填充（固定表）或从接口加载（在线表）。
 */
public class AppData {

    /** 单色（背景色、描边色、阴影色） */
    public static List<SettingItem> baseColors = new ArrayList<>();
    /** 字幕颜色，后段为三色 */
    public static List<SettingItem> textColors = new ArrayList<>();
    /** 双色渐变预设 */
    public static List<SettingItem> colorPresets = new ArrayList<>();
    /** 字幕背景蒙版色 */
    public static List<SettingItem> maskColors = new ArrayList<>();
    /** 动态背景 */
    public static List<SettingItem> motions = new ArrayList<>();
    /** 3D背景 */
    public static List<SettingItem> threeDMotions = new ArrayList<>();
    /** 融图 */
    public static List<SettingItem> meltImages = new ArrayList<>();
    /** 卡拉OK双色 */
    public static List<SettingItem> karaokePresets = new ArrayList<>();
    /** 翻译语言 */
    public static List<SettingItem> languages = new ArrayList<>();
    /** 文字特效 */
    public static List<SettingItem> effects = new ArrayList<>();
    /** 字符特效（音符） */
    public static List<SettingItem> musicNotes = new ArrayList<>();
    /** 字体特效 */
    public static List<SettingItem> textStyles = new ArrayList<>();
    /** 标题描边 */
    public static List<SettingItem> titleStyles = new ArrayList<>();
    /** 标题字号 */
    public static List<SettingItem> fontSizes = new ArrayList<>();
    /** 变声选项 */
    public static List<SettingItem> voiceOptions = new ArrayList<>();
    /** 与voiceOptions第1项起一一对应的变声类型 */
    public static List<VoiceType> voiceTypes = new ArrayList<>();
    /** 旋转 */
    public static List<SettingItem> rotations = new ArrayList<>();
    /** 花式字幕 */
    public static List<SettingItem> fancyTextStyles = new ArrayList<>();
    /** 标题模板 */
    public static List<SettingItem> templates = new ArrayList<>();

    /** 推荐字体 */
    public static List<TextFont> featuredList = new ArrayList<>();
    /** 溶图GIF */
    public static List<BackgroundItem> meltGifs = new ArrayList<>();
    /** 3D环绕 */
    public static List<BackgroundItem> threeDBackgrounds = new ArrayList<>();
    /** 动背景 */
    public static List<BackgroundItem> motionBackgrounds = new ArrayList<>();
    /** 手绘背景 */
    public static List<BackgroundItem> handPaintedBackgrounds = new ArrayList<>();
    /** 热背景 */
    public static List<BackgroundItem> hotBackgrounds = new ArrayList<>();
    /** 背景图 */
    public static List<BackgroundItem> backgroundImages = new ArrayList<>();
    /** 热门视频背景 */
    public static List<BackgroundItem> hotSubtitles = new ArrayList<>();
    /** 按分类分组的样式模板 */
    public static Map<String, List<StyleEntity>> styleCategories = new LinkedHashMap<>();
    /** 手绘素材分类 */
    public static List<ElementCategory> handDrawData = new ArrayList<>();
}

/*
 * Translates an integer caption style id into a newly constructed CaptionDrawable that renders the
 * given lines. The ids fall into four unbroken ranges: 0 to 25, 50 to 60, 81 to 91 and 100 to 104.
 * Numbers in the gaps between those ranges match no style. checkCaptionStyle reports whether an id
 * lies in those ranges, and getCaptionStyle has a case for exactly the same set. So a true from
 * the first means a non-null result from the second, and a false means getCaptionStyle returns
 * null. Both methods are static and keep no state, so they can be called in any order.
 */
package com.valnero.animation.captions;

import app.animation.effect.CaptionDrawable;
import app.animation.bilingual.BilingualAnimation;
import app.caption.effect.CaptionEffectSet;
import app.animation.effect.fade.FadeCaptions;
import app.animation.fade.FadeAnimation;
import app.caption.wipe.LineWipeCaptionProvider;
import app.animation.captions.mask.MaskCaptionAnimation;
import app.animation.captions.mask.WipeAnimation;
import app.animation.captions.fade.FadeCaptionAnimation;
import app.caption.animation.flip.FlipCaptionAnimation;
import caption.instant.InstantCaptionProvider;
import caption.plain.PlainCaptionProvider;
import caption.fade.FadeCaptionProvider;
import app.animation.captions.stack.RollingStackAnimation;
import app.animation.captions.stack.TwoLineStackAnimation;
import app.animation.captions.stack.WideRollingStackAnimation;
import caption.rotate.RotateCaptionProvider;
import app.caption.fadeslide.FadeSlideCaptionProvider;
import app.caption.wordeffect.EdgeFadeCaptionAnimation;
import app.caption.wordeffect.FadeScaleCaptionAnimation;
import app.caption.wordeffect.PlainCaptionAnimation;
import app.caption.wordeffect.ProgressLineCaptionProvider;
import app.caption.wordeffect.PulseCaptionAnimation;
import app.caption.wordeffect.ScaleWordCaptionProvider;
import app.caption.wordeffect.SlideWordCaptionProvider;
import app.caption.style.BitmapCaptionStyle;
import app.caption.style.BlurCaptionStyle;
import app.caption.style.BounceCaptionStyle;
import app.caption.style.ColorCaptionStyle;
import app.caption.style.FadeCaptionStyle;
import app.caption.style.FlipCaptionStyle;
import app.caption.style.GlowCaptionStyle;
import app.caption.style.OutlineCaptionStyle;
import app.caption.style.PlainCaptionStyle;
import app.caption.style.PulseCaptionStyle;
import app.caption.style.RotateCaptionStyle;
import app.caption.style.ScaleCaptionStyle;
import app.caption.style.ShadowCaptionStyle;
import app.caption.style.ShakeCaptionStyle;
import app.caption.style.SlideCaptionStyle;
import app.caption.style.SpinCaptionStyle;
import app.caption.style.StretchCaptionStyle;
import app.caption.style.StrokeCaptionStyle;
import app.caption.style.SwayCaptionStyle;
import app.caption.style.TiltCaptionStyle;
import app.caption.style.TrailCaptionStyle;
import app.caption.style.TypewriterCaptionStyle;
import app.caption.style.WaveCaptionStyle;
import app.caption.style.ZoomCaptionStyle;
import app.animation.caption.style.CascadeAlternateCaption;
import app.animation.caption.style.CascadeFlowCaption;
import app.animation.caption.style.CenterFadeCaption;
import app.animation.caption.style.CenterPlainCaption;
import app.animation.caption.style.StackedCenterCaption;

import com.valnero.animation.captions.titleAnimation.TitleAnimationCaptionStyle;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Every member is static. The style ids are plain ints, so any int can reach the methods; the
 * switch statements, not the type system, decide which values mean a style.
 */
public class CaptionAnimationStyles {
    /**
     * Ids 0 to 25 form one unbroken run, and getCaptionStyle gives each its own drawable class.
     * Adding an id here needs a matching case label in both checkCaptionStyle and getCaptionStyle,
     * or the two methods stop agreeing.
     */
    public static final int STYLE_ANIMATION_NONE     = 0; // 没有动画
    public static final int STYLE_ANIMATION_KARAOKE  = 1; // 卡拉OK
    public static final int STYLE_ANIMATION_SHOW_GRADUALLY = 2; //逐渐显示
    public static final int STYLE_ANIMATION_EASY_IN_EASY_OUT = 3; //渐入渐出
    public static final int STYLE_ANIMATION_LEFT_IN_RIGHT_OUT = 4; //左进右出
    public static final int STYLE_ANIMATION_RIGHT_IN_LEFT_OUT = 5; //右进左出
    public static final int STYLE_ANIMATION_UP_IN_DOWN_OUT = 6; //上进下出
    public static final int STYLE_ANIMATION_DOWN_IN_UP_OUT = 7; //下进上出
    public static final int STYLE_ANIMATION_ROTATE_IN_ROTATE_OUT = 8; //旋转进出
    public static final int STYLE_ANIMATION_PARTICLE_FLY = 9; //粒子

    public static final int STYLE_ANIMATION_LINE_3_ROLL = 10; //3行滚动
    public static final int STYLE_ANIMATION_LINE_5_ROLL = 11; //5行滚动
    public static final int STYLE_ANIMATION_LINE_7_ROLL = 12; //7行滚动
    public static final int STYLE_ANIMATION_MUSIC_ICON_JUMP = 13; //音符图标+弹跳
    public static final int STYLE_ANIMATION_WORD_SCALE = 14; //字大小
    public static final int STYLE_ANIMATION_WORD_DOWN = 15; //从上到下
    public static final int STYLE_ANIMATION_WORD_SCALE_GRADUAL = 16; //大小+渐变
    public static final int STYLE_ANIMATION_WORD_ROTATE = 17; //旋转
    public static final int STYLE_ANIMATION_WORD_TWINKLE = 18; //闪烁
    public static final int STYLE_ANIMATION_WORD_CROSS = 19; //交叉
    public static final int STYLE_ANIMATION_WORD_COMPOSE = 20; ///字词分解组合
    public static final int STYLE_ANIMATION_TITLE = 21; //标题
    public static final int STYLE_ANIMATION_FOREIGN = 22; //双语翻译
    public static final int STYLE_ANIMATION_WORD_BY_WORD = 23; ///逐字
    public static final int STYLE_ANIMATION_TOTAL_UP = 24; //整体向上
    public static final int STYLE_ANIMATION_MULTY_LINE_ICON_JUMP = 25; //多行图标弹跳


    /***
     * 文字动画
     */
    public static final int STYLE_TEXT_ANIMATION_1 = 50;
    /**
     * Text animation ids continue from 50 up to 60 with no gaps. Values 26 to 49 belong to no
     * constant, so checkCaptionStyle rejects them.
     */
    public static final int STYLE_TEXT_ANIMATION_2 = 51;
    public static final int STYLE_TEXT_ANIMATION_3 = 52;
    public static final int STYLE_TEXT_ANIMATION_4 = 53;
    public static final int STYLE_TEXT_ANIMATION_5 = 54;
    public static final int STYLE_TEXT_ANIMATION_6 = 55;
    public static final int STYLE_TEXT_ANIMATION_7 = 56;
    public static final int STYLE_TEXT_ANIMATION_8 = 57;
    public static final int STYLE_TEXT_ANIMATION_9 = 58;
    public static final int STYLE_TEXT_ANIMATION_10 = 59;
    public static final int STYLE_TEXT_ANIMATION_11 = 60;


    /***
     * 竖版字幕动画
     */

    public static final int STYLE_TEXT_ANIMATION_VERTICAL_1 = 81;
    /**
     * Vertical caption ids run from 81 to 91. The unused values 61 to 80 reach the false return of
     * checkCaptionStyle and a null result from getCaptionStyle.
     */
    public static final int STYLE_TEXT_ANIMATION_VERTICAL_2 = 82;
    public static final int STYLE_TEXT_ANIMATION_VERTICAL_3 = 83;
    public static final int STYLE_TEXT_ANIMATION_VERTICAL_4 = 84;
    public static final int STYLE_TEXT_ANIMATION_VERTICAL_5 = 85;
    public static final int STYLE_TEXT_ANIMATION_VERTICAL_6 = 86;
    public static final int STYLE_TEXT_ANIMATION_VERTICAL_7 = 87;
    public static final int STYLE_TEXT_ANIMATION_VERTICAL_8 = 88;
    public static final int STYLE_TEXT_ANIMATION_VERTICAL_9 = 89;
    public static final int STYLE_TEXT_ANIMATION_VERTICAL_10 = 90;
    public static final int STYLE_TEXT_ANIMATION_VERTICAL_11 = 91;

    /**
     * 横版字幕动画
     */

    public static final int STYLE_TEXT_ANIMATION_HORIZONTAL_1 = 100;
    /**
     * Horizontal caption ids run from 100 to 104, the highest ids declared. Any value above 104,
     * any negative value and any of 92 to 99 is not a style.
     */
    public static final int STYLE_TEXT_ANIMATION_HORIZONTAL_2 = 101;
    public static final int STYLE_TEXT_ANIMATION_HORIZONTAL_3 = 102;
    public static final int STYLE_TEXT_ANIMATION_HORIZONTAL_4 = 103;
    public static final int STYLE_TEXT_ANIMATION_HORIZONTAL_5 = 104;


    /**
     * Reports whether style equals one of the declared constants. Every constant is listed as a
     * fall-through case label, and all of them share a single return true. For example, 60 returns
     * true, while 61 returns false because it sits in the gap before the vertical range. The label
     * set matches the cases of getCaptionStyle one for one, so a caller can use this check to
     * avoid getting a null drawable.
     */
    public static boolean checkCaptionStyle(int style){
        switch (style){
            case STYLE_ANIMATION_NONE:
            case  STYLE_ANIMATION_KARAOKE:
            case STYLE_ANIMATION_SHOW_GRADUALLY:
            case STYLE_ANIMATION_EASY_IN_EASY_OUT:
            case STYLE_ANIMATION_LEFT_IN_RIGHT_OUT:
            case STYLE_ANIMATION_RIGHT_IN_LEFT_OUT:
            case STYLE_ANIMATION_UP_IN_DOWN_OUT:
            case STYLE_ANIMATION_DOWN_IN_UP_OUT:
            case STYLE_ANIMATION_ROTATE_IN_ROTATE_OUT:
            case STYLE_ANIMATION_PARTICLE_FLY:
            case STYLE_ANIMATION_LINE_3_ROLL:
            case STYLE_ANIMATION_LINE_5_ROLL:
            case STYLE_ANIMATION_LINE_7_ROLL:
            case STYLE_ANIMATION_MUSIC_ICON_JUMP:
            case STYLE_ANIMATION_WORD_SCALE:
            case STYLE_ANIMATION_WORD_DOWN:
            case STYLE_ANIMATION_WORD_SCALE_GRADUAL:
            case STYLE_ANIMATION_WORD_ROTATE:
            case STYLE_ANIMATION_WORD_TWINKLE:
            case STYLE_ANIMATION_WORD_CROSS:
            case STYLE_ANIMATION_WORD_COMPOSE:
            case STYLE_ANIMATION_TITLE:
            case STYLE_ANIMATION_FOREIGN:
            case STYLE_ANIMATION_WORD_BY_WORD:
            case STYLE_ANIMATION_TOTAL_UP:
            case STYLE_ANIMATION_MULTY_LINE_ICON_JUMP:
            case STYLE_TEXT_ANIMATION_1:
            case STYLE_TEXT_ANIMATION_2:
            case STYLE_TEXT_ANIMATION_3:
            case STYLE_TEXT_ANIMATION_4:
            case STYLE_TEXT_ANIMATION_5:
            case STYLE_TEXT_ANIMATION_6:
            case STYLE_TEXT_ANIMATION_7:
            case STYLE_TEXT_ANIMATION_8:
            case STYLE_TEXT_ANIMATION_9:
            case STYLE_TEXT_ANIMATION_10:
            case STYLE_TEXT_ANIMATION_11:

            case STYLE_TEXT_ANIMATION_VERTICAL_1:
            case STYLE_TEXT_ANIMATION_VERTICAL_2:
            case STYLE_TEXT_ANIMATION_VERTICAL_3:
            case STYLE_TEXT_ANIMATION_VERTICAL_4:
            case STYLE_TEXT_ANIMATION_VERTICAL_5:
            case STYLE_TEXT_ANIMATION_VERTICAL_6:
            case STYLE_TEXT_ANIMATION_VERTICAL_7:
            case STYLE_TEXT_ANIMATION_VERTICAL_8:
            case STYLE_TEXT_ANIMATION_VERTICAL_9:
            case STYLE_TEXT_ANIMATION_VERTICAL_10:
            case STYLE_TEXT_ANIMATION_VERTICAL_11:
            case STYLE_TEXT_ANIMATION_HORIZONTAL_1:
            case STYLE_TEXT_ANIMATION_HORIZONTAL_2:
            case STYLE_TEXT_ANIMATION_HORIZONTAL_3:
            case STYLE_TEXT_ANIMATION_HORIZONTAL_4:
            case STYLE_TEXT_ANIMATION_HORIZONTAL_5:

                // Every case label above falls through to this return, and nothing leaves the
                // switch earlier.
                return true;

        }
        // Reached for any id without a case label, including negative values and values in the
        // gaps between ranges.
        return false;
    }

    /**
     * Builds a new drawable on every call and hands the caller's options and infos references to
     * the chosen constructor, so the drawable and the caller share those objects. isInputProcess
     * matters only for the karaoke id; every other case ignores it. An id without a case leaves
     * mDrawable unset and the method returns null, so callers either test the result or call
     * checkCaptionStyle first.
     */
    public static CaptionDrawable getCaptionStyle(int style, CaptionOptions options, ArrayList<LineInfo> infos, boolean isInputProcess){
        // Starts as null because the switch has no default branch; an unknown id returns this
        // initial value.
        CaptionDrawable mDrawable = null;
        switch (style){
            case STYLE_ANIMATION_NONE:
                mDrawable = new PlainCaptionProvider(options, infos);
                break;
            case  STYLE_ANIMATION_KARAOKE:
                // Karaoke is the only id with two possible classes: MaskCaptionAnimation when
                // isInputProcess is false, and WipeAnimation when it is true.
                if(!isInputProcess) {
                    mDrawable = new MaskCaptionAnimation(options, infos);
                }else{
                    mDrawable = new WipeAnimation(options,infos);
                }
                break;
            case STYLE_ANIMATION_SHOW_GRADUALLY:
                mDrawable = new LineWipeCaptionProvider(options, infos);
                break;
            case STYLE_ANIMATION_EASY_IN_EASY_OUT:
                mDrawable = new FadeAnimation(options, infos);
                break;
            case STYLE_ANIMATION_LEFT_IN_RIGHT_OUT:
                // Each of the four directional in-and-out ids maps to a distinct class. Every
                // constructor call has the same shape, so changing the class for an id changes
                // nothing else in this method.
                mDrawable = new FadeCaptionAnimation(options, infos);
                break;
            case STYLE_ANIMATION_RIGHT_IN_LEFT_OUT:
                mDrawable = new FadeCaptionProvider(options, infos);
                break;
            case STYLE_ANIMATION_UP_IN_DOWN_OUT:
                mDrawable = new FadeSlideCaptionProvider(options, infos);
                break;
            case STYLE_ANIMATION_DOWN_IN_UP_OUT:
                mDrawable = new FadeCaptions(options, infos);
                break;
            case STYLE_ANIMATION_ROTATE_IN_ROTATE_OUT:
                mDrawable = new RotateCaptionProvider(options, infos);
                break;
            case STYLE_ANIMATION_PARTICLE_FLY:
                mDrawable = new InstantCaptionProvider(options, infos);
                break;
            // Each of the three rolling ids gets its own stack class. No line count is passed to
            // the constructor here, only options and infos.
            case STYLE_ANIMATION_LINE_3_ROLL:
                mDrawable = new TwoLineStackAnimation(options, infos);
                break;
            case STYLE_ANIMATION_LINE_5_ROLL:
                mDrawable = new RollingStackAnimation(options, infos);
                break;
            case STYLE_ANIMATION_LINE_7_ROLL:
                mDrawable = new WideRollingStackAnimation(options, infos);
                break;
            case STYLE_ANIMATION_MUSIC_ICON_JUMP:
                mDrawable = new FlipCaptionAnimation(options, infos);
                break;
            case STYLE_ANIMATION_WORD_SCALE:
                mDrawable = new PulseCaptionAnimation(options, infos);
                break;
            case STYLE_ANIMATION_WORD_DOWN:
                mDrawable = new SlideWordCaptionProvider(options, infos);
                break;
            case STYLE_ANIMATION_WORD_SCALE_GRADUAL:
                mDrawable = new FadeScaleCaptionAnimation(options, infos);
                break;
            case STYLE_ANIMATION_WORD_ROTATE:
                mDrawable = new PlainCaptionAnimation(options, infos);
                break;
            case STYLE_ANIMATION_WORD_TWINKLE:
                mDrawable = new EdgeFadeCaptionAnimation(options, infos);
                break;
            case STYLE_ANIMATION_WORD_CROSS:
                mDrawable = new ScaleWordCaptionProvider(options, infos);
                break;
            case STYLE_ANIMATION_WORD_COMPOSE:
                // WORD_COMPOSE builds a CaptionEffectSet, which is constructed with the same two
                // arguments as the single-effect classes around it.
                mDrawable = new CaptionEffectSet(options, infos);
                break;
            // TitleAnimationCaptionStyle is the only class in this switch imported from this
            // package's own titleAnimation subpackage, and it takes the same two arguments as the
            // rest.
            case STYLE_ANIMATION_TITLE:
                mDrawable = new TitleAnimationCaptionStyle(options,infos);
                break;
            case STYLE_ANIMATION_FOREIGN:
                mDrawable = new BilingualAnimation(options, infos);
                break;
            case STYLE_ANIMATION_WORD_BY_WORD:
                mDrawable = new ProgressLineCaptionProvider(options, infos);
                break;
            case STYLE_ANIMATION_TOTAL_UP:
                mDrawable = new PlainCaptionStyle(options, infos);
                break;
            case STYLE_ANIMATION_MULTY_LINE_ICON_JUMP:
                // This is the last id of the first range; the next case jumps to 50, where the
                // text animation ids start.
                mDrawable = new BitmapCaptionStyle(options, infos);
                break;

            /***
             * 文字动画
             */

            case STYLE_TEXT_ANIMATION_1:
                // Ids 50 to 60 each map to exactly one style class, in ascending order, and no two
                // ids in the switch share a class.
                mDrawable = new ScaleCaptionStyle(options, infos);
                break;
            case STYLE_TEXT_ANIMATION_2:
                mDrawable = new RotateCaptionStyle(options,infos);
                break;

            case STYLE_TEXT_ANIMATION_3:
                mDrawable = new BounceCaptionStyle(options,infos);
                break;

            case STYLE_TEXT_ANIMATION_4:
                mDrawable = new ShakeCaptionStyle(options,infos);
                break;

            case STYLE_TEXT_ANIMATION_5:
                mDrawable = new FlipCaptionStyle(options,infos);
                break;

            case STYLE_TEXT_ANIMATION_6:
                mDrawable = new ZoomCaptionStyle(options,infos);
                break;

            case STYLE_TEXT_ANIMATION_7:
                mDrawable = new WaveCaptionStyle(options,infos);
                break;

            case STYLE_TEXT_ANIMATION_8:
                mDrawable = new TypewriterCaptionStyle(options,infos);
                break;
            case  STYLE_TEXT_ANIMATION_9:
                mDrawable = new StrokeCaptionStyle(options,infos);
                break;
            case STYLE_TEXT_ANIMATION_10:
                mDrawable = new FadeCaptionStyle(options, infos);
                break;
            case STYLE_TEXT_ANIMATION_11:
                mDrawable = new SlideCaptionStyle(options,infos);
                break;

            case STYLE_TEXT_ANIMATION_VERTICAL_1:
                // Vertical ids 81 to 91 map one to one onto the style classes below. A new
                // vertical id needs its label added both here and in checkCaptionStyle.
                mDrawable = new BlurCaptionStyle(options,infos);
                break;

            case STYLE_TEXT_ANIMATION_VERTICAL_2:
                mDrawable = new ShadowCaptionStyle(options,infos);
                break;
            case STYLE_TEXT_ANIMATION_VERTICAL_3:
                mDrawable = new OutlineCaptionStyle(options,infos);
                break;

            case STYLE_TEXT_ANIMATION_VERTICAL_4:
                mDrawable = new TrailCaptionStyle(options,infos);
                break;

            case STYLE_TEXT_ANIMATION_VERTICAL_5:
                mDrawable = new PulseCaptionStyle(options,infos);
                break;

            case STYLE_TEXT_ANIMATION_VERTICAL_6:
                mDrawable = new SpinCaptionStyle(options,infos);
                break;

            case STYLE_TEXT_ANIMATION_VERTICAL_7:
                mDrawable = new TiltCaptionStyle(options,infos);
                break;
            case STYLE_TEXT_ANIMATION_VERTICAL_8:
                mDrawable = new StretchCaptionStyle(options,infos);
                break;
            case STYLE_TEXT_ANIMATION_VERTICAL_9:
                mDrawable = new SwayCaptionStyle(options,infos);
                break;
            case STYLE_TEXT_ANIMATION_VERTICAL_10:
                mDrawable = new GlowCaptionStyle(options,infos);
                break;
            case STYLE_TEXT_ANIMATION_VERTICAL_11:
                mDrawable = new ColorCaptionStyle(options,infos);
                break;

            /***
             * 横版字幕动画
             */
            case STYLE_TEXT_ANIMATION_HORIZONTAL_1:
                // Horizontal ids 100 to 104 use classes from the app.animation caption style
                // package. As with every other case, each call creates a new instance.
                mDrawable = new CascadeAlternateCaption(options,infos);
                break;
            case STYLE_TEXT_ANIMATION_HORIZONTAL_2:
                mDrawable = new CascadeFlowCaption(options,infos);
                break;
            case STYLE_TEXT_ANIMATION_HORIZONTAL_3:
                mDrawable = new CenterFadeCaption(options,infos);
                break;

            case STYLE_TEXT_ANIMATION_HORIZONTAL_4:
                mDrawable = new StackedCenterCaption(options,infos);
                break;
            case STYLE_TEXT_ANIMATION_HORIZONTAL_5:
                mDrawable = new CenterPlainCaption(options,infos);
                break;
        }

        // This is either a new drawable for a recognised id or null; no instance is cached or
        // reused between calls.
        return mDrawable;
    }
}

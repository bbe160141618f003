/*
 * Base for a caption made of several timed text lines that share one CaptionOptions object holding
 * offset, rotation and scale. The constructor stores the line list and options and then calls the
 * subclass's initAnimation. init and deleteOneLine call initAnimation again, so the animation is
 * rebuilt after those changes. The transform getters and setters forward to CaptionOptions and
 * fall back to neutral values when it is null, while setScale also pushes the scale into the child
 * drawables. getMaxScale measures the widest line with a Paint set up per render mode, and release
 * tears the child drawables down.
 */
package app.animation.effect;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.utils.TextDrawUtils;

import app.anim.TextBitmapBuilder;
import app.anim.caption.DrawableCaption;
import app.animation.effect.background.BackgroundMaskEffect;
import app.anim.font.FontLoader;
import app.caption.style.DrawableHolder;

import java.util.ArrayList;

public abstract class CaptionDrawable extends DrawableHolder implements DrawableCaption {

    public boolean mIsEdit = false;
    public boolean mIsTitle = false;
    public boolean mIsDeletable;
    /**
     * The lines this caption animates. When this is null, deleteOneLine does nothing and
     * getMaxScale returns 1.
     */
    public ArrayList<LineInfo> mLineInfos;
    public CaptionOptions mCaptionOptions;

    /**
     * Upper bound on a line's animation length, in the same units as LineInfo durations;
     * getAnimationDuration shortens it for shorter lines.
     */
    public final long animationDuration =  1000L;

    public CaptionDrawable(CaptionOptions captionOptions, ArrayList<LineInfo> lineInfos) {
        mCaptionOptions = captionOptions;
        mLineInfos = lineInfos;
        // initAnimation runs inside this constructor before any subclass field initializers or
        // constructor bodies, so an override cannot yet see values they set.
        initAnimation();
    }

    /**
     * 删除文字片段
     */
    public void deleteOneLine(String id) {
        if (mLineInfos == null) {
            return;
        }
        // Only the first line whose id matches is removed (TextUtils.equals also matches a null id
        // to a null id). The loop breaks right after the removal so the iterator never advances
        // over the changed list, and initAnimation then rebuilds for the remaining lines; an
        // unknown id changes nothing.
        for (LineInfo ln : mLineInfos) {
            if (TextUtils.equals(id, ln.getId())) {
                mLineInfos.remove(ln);
                initAnimation();
                break;
            }
        }
    }

    public abstract CaptionLayout getCaptionAnimator(LineInfo li);

    @Override
    public abstract void initAnimation();

    // 获取当前时间对应的歌词行ID
    public String getLineIdByTms(long tms) {
        // Scans lines in list order and returns the id of the first whose closed range [begin,
        // begin + duration] contains tms, so at a shared boundary the earlier line wins: with
        // lines at 0–2000 and 2000–4000, tms 2000 returns the first. Returns null when no line
        // covers tms.
        for (LineInfo l : mLineInfos) {
            long lineBegin = l.getBeginTime();
            long lineEnd = l.getBeginTime() + l.getDuration();
            if (tms >= lineBegin && tms <= lineEnd) {
                return l.getId();
            }
        }
        return null;
    }

    @Override
    public float getMinScale() {
        return 0.2f;
    }

    public float getMaxScale(int deviceWidth){
        return getMaxScale(deviceWidth, mLineInfos);
    }

    public float getMaxScale(int deviceWidth, ArrayList<LineInfo> lineInfos) {
        int maxWidth = getMaxWidth(lineInfos);
        // Gives the scale that makes the widest line span the device width: deviceWidth 1080 and a
        // widest line of 540 px give 2.0. When nothing measured wider than zero (null list, empty
        // list or empty text), 1 is returned instead of dividing by zero.
        if (maxWidth == 0) {
            return 1f;
        }
        return deviceWidth * 1.0f / maxWidth;
    }

    /**
     * Returns the widest line in pixels; maxWordCount holds a width, not a count. Mode 2 measures
     * character by character, mode 3 measures word by word with each word's own style, and any
     * other mode measures the whole string at the line's size and font.
     */
    private int getMaxWidth(ArrayList<LineInfo> lineInfos) {
        if (lineInfos == null) {
            return 0;
        }
        int maxWordCount = 0;
        Paint paint = new Paint();
        float width;
        for (LineInfo info : lineInfos) {
            // Mode 2 styles the paint from the line, then sums each character's box width. Slant
            // uses a -0.5 skew, and each slanted glyph counts 1.4 times its width, truncated to
            // int before adding (a 25 px glyph adds 35).
            if (info.getRenderMode() == 2) {
                paint.setAntiAlias(true);
                paint.setTextSize(info.getTextSize());
                paint.setFakeBoldText(info.isBold());
                paint.setUnderlineText(info.isUnderlined());
                paint.setTextSkewX(info.isSlant() ? -0.5f : 0);
                paint.setTypeface(FontLoader.getTypeface(info.getFontPath()));
                if (info.getShadowRadius() > 0) {
                    int offsetX = info.getShadowOffsetX();
                    int offsetY = info.getShadowOffsetY();
                    paint.setShadowLayer(info.getShadowRadius(), offsetX, offsetY, Color.parseColor(info.getShadowColor()));
                }
                String str = info.getStr();
                char[] chars = str.toCharArray();
                width = 0f;
                for (int y = 0; y < chars.length; y++) {
                    Rect rect = TextDrawUtils.getCharWidthHeight(str, y, paint);
                    if (info.isSlant()) {
                        width += (int) (rect.width() * 1.4f);
                    } else {
                        width += rect.width();
                    }
                }
                if (width > maxWordCount) {
                    maxWordCount = (int) width;
                }
            } else if (info.getRenderMode() == 3) {
                paint.setAntiAlias(true);
                ArrayList<WordInfo> wordInfoArrayList = info.getWordInfos();
                width = 0f;
                for (int y = 0; y < wordInfoArrayList.size(); ++y) {
                    WordInfo wordInfo = wordInfoArrayList.get(y);
                    paint.setTextSize(wordInfo.getSize());
                    paint.setFakeBoldText(wordInfo.isBold());
                    paint.setUnderlineText(wordInfo.isUnderlined());
                    paint.setTextSkewX(wordInfo.isSlant() ? -0.5f : 0);
                    paint.setTypeface(FontLoader.getTypeface(wordInfo.getTypeface()));
                    if (wordInfo.getShadowRadius() > 0) {
                        int offsetX = wordInfo.getShadowOffsetX();
                        int offsetY = wordInfo.getShadowOffsetY();
                        paint.setShadowLayer(wordInfo.getShadowRadius(), offsetX, offsetY, Color.parseColor(wordInfo.getShadowColor()));
                    }
                    Rect rect = TextDrawUtils.getTextWidthHeight(wordInfo.getText(), paint);
                    if (wordInfo.isSlant()) {
                        width += (int) (rect.width() * 1.4f);
                    } else {
                        width += rect.width();
                    }
                }
                // The float total is truncated to int only when it becomes the new maximum.
                if (width > maxWordCount) {
                    maxWordCount = (int) width;
                }
            } else {
                paint.setTextSize(info.getTextSize());
                paint.setTypeface(FontLoader.getTypeface(info.getFontPath()));
                Rect rect = TextDrawUtils.getTextWidthHeight(info.getStr(), paint);
                if (rect.width() > maxWordCount) {
                    maxWordCount = rect.width();
                }
            }
        }
        return maxWordCount;
    }

    public void release() {
        // Empties mExecutors first, then has each non-null child drawable release its resources
        // before the drawable list is cleared; System.gc only requests a collection.
        mExecutors.clear();
        for (TextBitmapBuilder drawable : getAllDrawables()) {
            if (drawable == null) {
                continue;
            }
            drawable.release();
        }
        clearAllDrawables();
        System.gc();
    }

    public void initScale(float scale) {
        mCaptionOptions.initScale(scale);
    }

    @Override
    public void init() {
        initAnimation();
    }

    public ArrayList<LineInfo> getLineInfos() {
        return mLineInfos;
    }

    public void setLineInfos(ArrayList<LineInfo> lineInfos) {
        mLineInfos = lineInfos;
    }

    @Override
    public int getOffsetX() {
        if (getCaptionOptions() == null) return 0;
        return getCaptionOptions().getOffsetX();
    }

    @Override
    public int getOffsetY() {
        if (getCaptionOptions() == null) {
            return 0;
        }
        return getCaptionOptions().getOffsetY();
    }

    @Override
    public int getRotateDegree() {
        if (getCaptionOptions() == null) {
            return 0;
        }
        return getCaptionOptions().getRotateDegree();
    }

    @Override
    public float getScale() {
        if (mCaptionOptions == null) return 1f;
        return mCaptionOptions.getScale();
    }

    @Override
    public boolean isTitle() {
        return mIsTitle;
    }

    @Override
    public void setIsTitle(boolean isTitle) {
        this.mIsTitle = isTitle;
    }

    @Override
    public void setDeletable(boolean deletable) {
        mIsDeletable = deletable;
    }

    @Override
    public boolean isDeletable() {
        return mIsDeletable;
    }

    @Override
    public void setRotateDegree(int degrees) {
        if (mCaptionOptions == null) {
            return;
        }
        mCaptionOptions.setRotateDegree(degrees);
    }

    @Override
    public void setScale(float scale) {
        // Child drawables that implement DrawableCaption get the new scale even when
        // mCaptionOptions is null; only the options update is skipped in that case.
        for (TextBitmapBuilder drawable : getAllDrawables()) {
            if (drawable != null && drawable instanceof DrawableCaption) {
                ((DrawableCaption) drawable).setScale(scale);
            }
        }
        if (mCaptionOptions == null) {
            return;
        }
        mCaptionOptions.setScale(scale);
    }

    @Override
    public void setOffsetX(int offset) {
        if (getCaptionOptions() == null) {
            return;
        }
        getCaptionOptions().setOffsetX(offset);
    }

    @Override
    public void setOffsetY(int offset) {
        if (getCaptionOptions() == null) {
            return;
        }
        getCaptionOptions().setOffsetY(offset);
    }

    @Override
    public boolean isEdit() {
        return mIsEdit;
    }

    @Override
    public void setEdit(boolean isEdit) {
        this.mIsEdit = isEdit;
    }

    public CaptionOptions getCaptionOptions() {
        return mCaptionOptions;
    }

    public void setCaptionOptions(CaptionOptions captionOptions) {
        this.mCaptionOptions = captionOptions;
    }

    public void addBackgroundMask(TextBitmapBuilder drawer, LineInfo li) {
        // No mask is added when the line's background template is null or empty.
        if (TextUtils.isEmpty(li.getBackgroundTemplate())) {
            return;
        }
        // The mask covers the line's own time span and is appended to the drawer's effect list. It
        // uses the line's own options when present, otherwise this caption's shared options.
        CaptionLayout effect = new BackgroundMaskEffect(li.getBeginTime(), li.getBeginTime() + li.getDuration(), li.isVertical(), li.getBackgroundTemplate());
        effect.setText(li.getStr());
        effect.setCaptionOptions(li.getCaptionOptions() == null ? mCaptionOptions : li.getCaptionOptions());
        drawer.effects.add(effect);
    }

    public long getAnimationDuration(LineInfo li) {
        // Keeps the 1000 default unless the line is shorter: a line of 600 gets 600, and a line of
        // 2000 gets 1000.
        long duration = animationDuration;
        if (duration > li.getDuration()) {
            duration = li.getDuration() * 3 / 3;
        }
        return duration;
    }

    @Override
    public RectF getDrawArea() {
        return super.getDrawArea();
    }
}

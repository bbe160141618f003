/*
 * Renders styled text into ARGB_8888 bitmaps and replays timed effects over one line bitmap. The
 * LineInfo constructors draw a line into the bitmap field and set transform to its bounds.
 * drawFrame then walks the effects in list order, passing each running effect the transform left
 * by the previous one, and redraws the last transform once no effect is running. The other methods
 * build separate bitmaps per word, per character or per line, with a solid color, a two-color
 * vertical gradient or a multi-stop horizontal gradient, each with an optional stroked border;
 * joinHorizontal and joinVertical stitch such lists into one image. release recycles the bitmap
 * and clears transform, after which drawFrame's final redraw is skipped.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.Size;

import app.anim.font.FontLoader;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.utils.TextDrawUtils;

import java.util.ArrayList;

/**
 * Holds one line bitmap, its current transform and a list of timed effects; the bitmap-building
 * methods below never touch these fields and return new bitmaps the builder does not keep.
 */
public class TextBitmapBuilder {

    /**
     * Line image drawn by the LineInfo constructors; it is null after the no-argument constructor,
     * after a line whose size truncates to zero, or after release.
     */
    public Bitmap bitmap;
    /**
     * Current placement of bitmap; each running effect's draw result replaces it, and the
     * final-state redraw in drawFrame reads it.
     */
    public BoundsMatrix transform;

    /**
     * Effects run in list order each frame, and the order matters because each running effect
     * receives the transform returned by the one before it.
     */
    public ArrayList<TimedEffect> effects= new ArrayList<>();

    /**
     * 更新本帧
     *
     * @param canvas
     * @param timeUs 时间，微秒单位
     */
    public void drawFrame(Canvas canvas, long timeUs) {
        // With no effects nothing is drawn at all, not even the static bitmap.
        if(effects==null || effects.isEmpty()){
            return;
        }
        // Effects are tested on whole milliseconds, so 2999 us counts as millisecond 2; the full microsecond
        // value still goes to draw for in-millisecond motion.
        long timeMs=timeUs/1000;
        // Two flags: whether any effect is active at this millisecond, and whether any has reached
        // its start.
        boolean hasRunningEffect=false;
        boolean hasBeganEffect=false;
        for(TimedEffect effect:effects){
            // Example: effects A and B both running: A.prepare gets the current transform, A.draw
            // returns T1, B.prepare gets T1, and B.draw returns T2, which stays in transform for
            // the next frame.
            if(effect.isRunning(timeMs)){
                hasRunningEffect=true;
                effect.prepare(transform);
                //update
                transform=effect.draw(canvas, timeUs,bitmap);
            }
            if(effect.isBegan(timeMs)){
                hasBeganEffect=true;
            }
        }
        //如果没有运行中的效果，并且表明已同时存在已运行的效果，则需要将最后的状态画上
        if(!hasRunningEffect && hasBeganEffect && bitmap!=null && transform!=null){
            // save and restore keep setMatrix from affecting whatever the caller draws on this
            // canvas next.
            canvas.save();
            canvas.setMatrix(transform.matrix);
            // The whole bitmap is stretched into transform.bounds under transform.matrix; bitmap
            // and transform are both non-null here, as the check above skips an empty or released builder.
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), transform.bounds, null);
            canvas.restore();
        }


    }

    /**
     * Leaves bitmap and transform null, so drawFrame on this builder only runs effects and never
     * draws a final state.
     */
    public TextBitmapBuilder () {

    }

    /**
     * 创建单个文字的Bitmap集合
     *
     * @param scale
     * @param wordInfoList
     * @param firstWordGradientColor
     * @param spacing
     * @param vertical
     * @return
     */
    public ArrayList<Bitmap> createWordBitmaps(float scale, ArrayList<WordInfo> wordInfoList,
                                               String firstWordGradientColor, float spacing, boolean vertical) {
        // Returns one entry per non-newline word, in input order; newline words add nothing, while
        // zero-sized words add a null placeholder, so callers indexing this list must allow for
        // both.
        ArrayList<Bitmap> bitmapList = new ArrayList<>();
        for (WordInfo wordInfo : wordInfoList) {
            if (TextUtils.equals("\n", wordInfo.getText())) {
                continue;
            }
            //实例化画笔
            Paint textPaint = new Paint();
            // A fresh paint per word keeps one word's shadow, shader or stroke style from carrying
            // into the next.
            textPaint.setAntiAlias(true);

            textPaint.setTextSize(wordInfo.getSize());
            textPaint.setFakeBoldText(wordInfo.isBold());
            textPaint.setUnderlineText(wordInfo.isUnderlined());
            // Skew -0.5 leans the glyphs; the slanted branch below widens the bitmap by 1.4 to
            // leave room for the lean.
            textPaint.setTextSkewX(wordInfo.isSlant() ? -0.5f : 0f);

            String[] colorList;
            // A non-empty firstWordGradientColor is split on commas and overrides each word's own
            // color or gradient list.
            if (!TextUtils.isEmpty(firstWordGradientColor)) {
                colorList = firstWordGradientColor.split(",");
            } else {
                if (wordInfo.isGradient()) {
                    colorList = wordInfo.getGradientColors();
                } else {
                    colorList = new String[]{wordInfo.getColor()};
                }
            }
            textPaint.setTypeface(FontLoader.load(wordInfo.getTypeface()));

            // A shadow needs a positive radius; its color goes through Color.parseColor, which
            // throws on a string it cannot parse.
            if (wordInfo.getShadowRadius() > 0.) {
                int offsetX = wordInfo.getShadowOffsetX();
                int offsetY = wordInfo.getShadowOffsetY();
                textPaint.setShadowLayer(wordInfo.getShadowRadius(), offsetX, offsetY, Color.parseColor(wordInfo.getShadowColor()));
            }

            String str = wordInfo.getText();
            Rect textRect = TextDrawUtils.getTextWidthHeight(str, textPaint);

            //多了边距改变尺寸
            float width = 0;
            float height = 0;
            // The margin is added on one axis only, height for vertical text and width otherwise,
            // as twice spacing times the glyph extent.
            if (vertical) {
                height = 2 * spacing * textRect.height();
            } else {
                width = 2 * spacing * textRect.width();
            }

            Bitmap resultBitmap = null;
            int srcWidth;
            int srcHeight;
            if (wordInfo.isSlant()) {

                // Example: text 40x20, spacing 0.1, horizontal, scale 2: the width margin is 8, so
                // plain size is (40+8)*2=96 by 40, and slanted width is 48*1.4*2=134.4, truncated
                // to 134.
                srcWidth = (int) (scale * ((textRect.width() + width) * 1.4f));
                srcHeight = (int) (scale * (textRect.height() + height));
                // Truncating to int can give 0 for tiny text or scale, and Bitmap.createBitmap
                // rejects a zero dimension, so a null keeps the slot instead.
                if (srcWidth == 0 || srcHeight == 0) {
                    bitmapList.add(null);
                    continue;
                }
                resultBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
            } else {

                srcWidth = (int) (scale * (textRect.width() + width));
                srcHeight = (int) (scale * (textRect.height() + height));
                if (srcWidth == 0 || srcHeight == 0) {
                    bitmapList.add(null);
                    continue;
                }
                resultBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(resultBitmap);

            textPaint.setStyle(Paint.Style.FILL);
            //draw text
            if (colorList.length == 1) {
                textPaint.setColor(Color.parseColor(colorList[0]));
                textPaint.setShader(null);
            } else if (wordInfo.isGradient()) {
                int[] colors = new int[colorList.length];
                for (int i = 0; i < colorList.length; i++) {
                    colors[i] = Color.parseColor(colorList[i]);
                }
                LinearGradient linearGradient = new LinearGradient(0, 0, 0, canvas.getHeight(), colors[0], colors[1], Shader.TileMode.CLAMP);
                textPaint.setShader(linearGradient);
            } else if (colorList.length > 1) {
                int[] colors = new int[colorList.length];
                for (int i = 0; i < colorList.length; i++) {
                    colors[i] = Color.parseColor(colorList[i]);
                }
                float[] position = null;
                // Stops are used only when their count matches the color count; otherwise
                // positions stay null and LinearGradient spreads the colors evenly.
                if (wordInfo.getGradientPosition() != null && wordInfo.getGradientPosition().length == colors.length) {
                    position = new float[wordInfo.getGradientPosition().length];
                    for (int i = 0; i < wordInfo.getGradientPosition().length; i++) {
                        position[i] = wordInfo.getGradientPosition()[i];
                    }
                }
                LinearGradient linearGradient = new LinearGradient(0, 0, canvas.getWidth(), 0, colors,
                        position, Shader.TileMode.CLAMP);
                textPaint.setShader(linearGradient);
            }
            //draw text
            Matrix matrix = new Matrix();
            // Scales about the bitmap center: preTranslate moves the center to the origin before
            // scaling and postTranslate moves it back, so text measured at size s is drawn at
            // s*scale around the center the bitmap was sized for.
            matrix.setScale(scale, scale);
            matrix.preTranslate(-canvas.getWidth() / 2, -canvas.getHeight() / 2);
            matrix.postTranslate(canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.setMatrix(matrix);
            // drawTextCenter gets the unscaled center, and the matrix maps that point to itself
            // because the scale is centered there.
            TextDrawUtils.drawTextCenter(canvas, str, canvas.getWidth() / 2, canvas.getHeight() / 2, textPaint);

            // The border is a second, stroked pass over the filled text in the border color; any
            // shader set above is still on the paint during this pass.
            if (wordInfo.getBorderWidth() > 0 && !TextUtils.isEmpty(wordInfo.getBorderColor())) {
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setColor(Color.parseColor(wordInfo.getBorderColor()));
                textPaint.setStrokeWidth(wordInfo.getBorderWidth());
                TextDrawUtils.drawTextCenter(canvas, str, canvas.getWidth() / 2, canvas.getHeight() / 2, textPaint);
            }
            bitmapList.add(resultBitmap);
        }
        return bitmapList;
    }

    public TextBitmapBuilder (LineInfo lineInfo) {
        // Line bitmap at its measured size, with no extra scale.
        this(lineInfo, 1);
    }

    /**
     * 先构造函数创建原始图片
     *
     * @param lineInfo
     * @param scale
     */
    public TextBitmapBuilder(LineInfo lineInfo, float scale) {
        //实例化画笔
        Paint textPaint = new Paint();
        // Draws lineInfo into the bitmap field and sets transform to bounds covering that bitmap;
        // a line whose size truncates to zero returns early and leaves both null.
        textPaint.setAntiAlias(true);

        textPaint.setTextSize(lineInfo.getTextSize());
        textPaint.setFakeBoldText(lineInfo.isBold());
        textPaint.setUnderlineText(lineInfo.isUnderlined());
        textPaint.setTextSkewX(lineInfo.isSlant() ? -0.5f : 0f);

        String colorStr;
        // A gradient line uses exactly its first two gradient colors; a plain text color string
        // may itself hold two comma-separated colors, which also become a gradient below.
        if (lineInfo.isGradient()) {
            String[] colors = lineInfo.getGradientColors();
            colorStr=colors[0] + "," + colors[1];
        }else{
            colorStr=lineInfo.getTextColor();
        }
        String[] colors = colorStr.split(",");
        // More than two comma-separated entries match neither branch, so the paint keeps its
        // default color.
        if (colors.length == 1) {
            textPaint.setColor(Color.parseColor(colors[0]));
            textPaint.setShader(null);
        } else if (colors.length == 2) {
            int[] lColors = new int[2];
            for (int i = 0; i < 2; i++) {
                lColors[i] = Color.parseColor(colors[i]);
            }

            // The vertical gradient spans y 0 to the text size in the paint's drawing space,
            // before the canvas scale maps it.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, lineInfo.getTextSize(), lColors[0], lColors[1], Shader.TileMode.CLAMP);
            textPaint.setShader(linearGradient);
        }
        textPaint.setTypeface(FontLoader.load(lineInfo.getFontPath()));

        //add shadow
        float mShadowRadius = lineInfo.getShadowRadius();
        String shadowColor = lineInfo.getShadowColor();
        // Unlike createWordBitmaps, this path also needs a non-empty shadow color before it adds a
        // shadow.
        if (mShadowRadius > 0. && !TextUtils.isEmpty(shadowColor)) {
            int offsetX = lineInfo.getShadowOffsetX();
            int offsetY = lineInfo.getShadowOffsetY();
            textPaint.setShadowLayer(mShadowRadius, offsetX, offsetY, Color.parseColor(shadowColor));
        }
        String strContent = lineInfo.getStr();

        float width = 0;
        float height = 0;
        Rect lRect = TextDrawUtils.getTextWidthHeight(strContent, textPaint);
        // width and height stay 0 here, so no margin is added; slanted text instead gains the
        // unscaled text size in pixels, e.g. measured width 100, scale 2 and text size 40 give
        // 240.
        int srcWidth = (int) ((lRect.width() + width) * scale);
        if (lineInfo.isSlant()) {
            srcWidth += lineInfo.getTextSize();
        }
        int srcHeight = (int) ((lRect.height() + height) * scale);

        // Returning before createBitmap leaves bitmap and transform null, and the final-state
        // redraw in drawFrame checks for that.
        if (srcWidth == 0 || srcHeight == 0) {
            return;
        }
        bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        //draw text
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.preTranslate(-canvas.getWidth() / 2, -canvas.getHeight() / 2);
        matrix.postTranslate(canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.setMatrix(matrix);

        TextDrawUtils.drawTextCenter(canvas, lineInfo.getStr(), canvas.getWidth() / 2, canvas.getHeight() / 2, textPaint);

        if (lineInfo.getBorderWidth() > 0 && !TextUtils.isEmpty(lineInfo.getBorderColor())) {
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setColor(Color.parseColor(lineInfo.getBorderColor()));
            textPaint.setStrokeWidth(lineInfo.getBorderWidth());
            TextDrawUtils.drawTextCenter(canvas, lineInfo.getStr(), canvas.getWidth() / 2, canvas.getHeight() / 2, textPaint);
        }

        // Bounds start at the bitmap's own size at the origin; running effects replace this
        // transform.
        RectF bounds=new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
        transform=new BoundsMatrix(bounds,null);

        float transY=canvas.getHeight();
    }

    /**
     * 创建行bitmap，并未改变尺寸
     *
     * @param lineInfo
     * @param scale
     * @param firstWordGradientColor
     * @return
     */
    public Bitmap createLineBitmap(LineInfo lineInfo, float scale, String firstWordGradientColor) {
        //实例化画笔
        Paint textPaint = new Paint();
        // Draws lineInfo as one bitmap colored only by firstWordGradientColor, ignoring the line's
        // own color and gradient; that argument is split directly, so it must be non-null. Returns
        // null when the measured size truncates to zero, and slanted text gets no extra width
        // here.
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(lineInfo.getTextSize());
        textPaint.setFakeBoldText(lineInfo.isBold());
        textPaint.setUnderlineText(lineInfo.isUnderlined());
        textPaint.setTextSkewX(lineInfo.isSlant() ? -0.5f : 0f);

        //add shadow
        float mShadowRadius = lineInfo.getShadowRadius();

        if (mShadowRadius > 0. && !TextUtils.isEmpty(lineInfo.getShadowColor())) {
            int offsetX = lineInfo.getShadowOffsetX();
            int offsetY = lineInfo.getShadowOffsetY();
            textPaint.setShadowLayer(mShadowRadius, offsetX, offsetY, Color.parseColor(lineInfo.getShadowColor()));
        }


        // One entry sets a solid color now; two entries become a vertical gradient once the canvas
        // height is known; any other count leaves the paint's default color.
        String[] colors = firstWordGradientColor.split(",");
        if (colors.length == 1) {
            textPaint.setColor(Color.parseColor(colors[0]));
        }

        textPaint.setTypeface(FontLoader.load(lineInfo.getFontPath()));
        String strContent = lineInfo.getStr();
        float width = 0;
        float height = 0;
        Rect lRect = TextDrawUtils.getTextWidthHeight(strContent, textPaint);
        int srcWidth = (int) ((lRect.width() + width) * scale);
        int srcHeight = (int) ((lRect.height() + height) * scale);
        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        // This gradient runs from y 0 to the bitmap height, while the constructor's runs to the
        // text size.
        if (colors.length == 2) {
            int[] lColors = new int[2];
            for (int i = 0; i < 2; i++) {
                lColors[i] = Color.parseColor(colors[i]);
            }

            LinearGradient linearGradient = new LinearGradient(0, 0, 0, canvas.getHeight(), lColors[0], lColors[1], Shader.TileMode.CLAMP);
            textPaint.setShader(linearGradient);
        }
        //draw text
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.preTranslate(-canvas.getWidth() / 2, -canvas.getHeight() / 2);
        matrix.postTranslate(canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.setMatrix(matrix);

        TextDrawUtils.drawTextCenter(canvas, lineInfo.getStr(), canvas.getWidth() / 2, canvas.getHeight() / 2, textPaint);

        if (lineInfo.getBorderWidth() > 0 && !TextUtils.isEmpty(lineInfo.getBorderColor())) {
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setColor(Color.parseColor(lineInfo.getBorderColor()));
            textPaint.setStrokeWidth(lineInfo.getBorderWidth());
            TextDrawUtils.drawTextCenter(canvas, lineInfo.getStr(), canvas.getWidth() / 2, canvas.getHeight() / 2, textPaint);
        }

        return resultBitmap;
    }

    /**
     * 为整行创建渐变bitmap
     *
     * @param lineInfo
     * @param scale
     * @param colors
     * @param position
     * @return
     */
    public Bitmap createGradientLineBitmap(LineInfo lineInfo, float scale, String[] colors, Float[] position) {
        //实例化画笔
        Paint textPaint = new Paint();
        // Draws the whole line under one left-to-right gradient over the caller's colors and
        // stops, so the blend spans the line rather than restarting per character. Returns null
        // when the size truncates to zero.
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(lineInfo.getTextSize());
        textPaint.setFakeBoldText(lineInfo.isBold());
        textPaint.setUnderlineText(lineInfo.isUnderlined());
        textPaint.setTextSkewX(lineInfo.isSlant() ? -0.5f : 0f);

        //add shadow
        float mShadowRadius = lineInfo.getShadowRadius();

        // Only the radius is checked here, not whether a shadow color is present.
        if (mShadowRadius > 0.) {
            int offsetX = lineInfo.getShadowOffsetX();
            int offsetY = lineInfo.getShadowOffsetY();
            textPaint.setShadowLayer(mShadowRadius, offsetX, offsetY, Color.parseColor(lineInfo.getShadowColor()));
        }

        textPaint.setTypeface(FontLoader.load(lineInfo.getFontPath()));
        String strContent = lineInfo.getStr();
        float width = 0;
        float height = 0;
        Rect lRect = TextDrawUtils.getTextWidthHeight(strContent, textPaint);
        int srcWidth = (int) ((lRect.width() + width) * scale);
        int srcHeight = (int) ((lRect.height() + height) * scale);
        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        //渐变
        int[] mColors = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            mColors[i] = Color.parseColor(colors[i]);
        }
        // The Float values are unboxed one by one because LinearGradient takes a float array.
        float[] positions = new float[position.length];
        for (int i = 0; i < position.length; i++) {
            positions[i] = position[i];
        }
        // The gradient spans the bitmap width from x 0.
        LinearGradient linearGradient = new LinearGradient(0, 0, canvas.getWidth(), 0, mColors, positions, Shader.TileMode.CLAMP);
        textPaint.setShader(linearGradient);

        //draw text
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.preTranslate(-canvas.getWidth() / 2, -canvas.getHeight() / 2);
        matrix.postTranslate(canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.setMatrix(matrix);

        TextDrawUtils.drawTextCenter(canvas, lineInfo.getStr(), canvas.getWidth() / 2, canvas.getHeight() / 2, textPaint);

        if (lineInfo.getBorderWidth() > 0 && !TextUtils.isEmpty(lineInfo.getBorderColor())) {
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setColor(Color.parseColor(lineInfo.getBorderColor()));
            textPaint.setStrokeWidth(lineInfo.getBorderWidth());
            TextDrawUtils.drawTextCenter(canvas, lineInfo.getStr(), canvas.getWidth() / 2, canvas.getHeight() / 2, textPaint);
        }

        return resultBitmap;
    }

    public Bitmap joinHorizontal(ArrayList<Bitmap> bitmapList) {
        // Lays bitmaps left to right with no gap, each centered vertically in the tallest height;
        // returns null for a null or empty list. Every entry is read for its size, so the list
        // must hold no null entries.
        if (bitmapList == null || bitmapList.isEmpty()) {
            return null;
        }
        int space = bitmapList.get(0).getHeight() / 5;
        space = 0;

        int width = 0;
        int automaticHeight = 0;
        for (Bitmap bitmap : bitmapList) {
            width += bitmap.getWidth();
            if (bitmap.getHeight() > automaticHeight) {
                automaticHeight = bitmap.getHeight();
            }
        }
        // With space 0, the full width is just the sum of the widths.
        int fullWidth = width + (bitmapList.size() - 1) * space;

        Bitmap resultBitmap = Bitmap.createBitmap(fullWidth, automaticHeight, Bitmap.Config.ARGB_8888);
        Canvas lCanvas = new Canvas(resultBitmap);

        int offsetX = 0;
        for (int i = 0; i < bitmapList.size(); i++) {
            Bitmap bitmap = bitmapList.get(i);

            // Example: 30x40 and 50x20 give an 80x40 result; the second is drawn at x 30, y
            // (40-20)/2 = 10, and integer division rounds odd gaps down.
            int offsetY = (automaticHeight - bitmap.getHeight()) / 2;

            // Source and destination are the same size, so each bitmap is copied unscaled.
            lCanvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight())
                    , new RectF(offsetX, offsetY, offsetX + bitmap.getWidth(), offsetY + bitmap.getHeight()), null);

            offsetX += space + bitmap.getWidth();
        }
        return resultBitmap;
    }

    /**
     *释放资源
     */
    public void release(){
        // Recycling frees the pixels, and nulling the field and transform makes drawFrame skip its
        // final redraw instead of drawing a recycled bitmap.
        if(bitmap!=null){
            bitmap.recycle();
            bitmap=null;
        }

        transform =null;
    }

    public Bitmap joinVertical(ArrayList<Bitmap> bitmapList) {
        // Stacks bitmaps top to bottom with no gap, each left-aligned, in a result as wide as the
        // widest; returns null for a null or empty list.
        if (bitmapList == null || bitmapList.isEmpty()) {
            return null;
        }
        int space = 0;

        int height = 0;
        int automaticWidth = 0;
        for (Bitmap bitmap : bitmapList) {
            height += bitmap.getHeight();
            if (bitmap.getWidth() > automaticWidth) {
                automaticWidth = bitmap.getWidth();
            }
        }
        int fullHeight = height + (bitmapList.size() - 1) * space;

        Bitmap resultBitmap = Bitmap.createBitmap(automaticWidth, fullHeight, Bitmap.Config.ARGB_8888);
        Canvas lCanvas = new Canvas(resultBitmap);

        //计算Y轴偏移量
        int offsetY = 0;
        for (int i = 0; i < bitmapList.size(); i++) {
            Bitmap bitmap = bitmapList.get(i);
            // Example: 30x40 over 50x20 give a 50x60 result with the second drawn at y 40;
            // narrower bitmaps leave transparent space on the right.
            lCanvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, offsetY, bitmap.getWidth(), offsetY + bitmap.getHeight()), null);
            offsetY += space + bitmap.getHeight();
        }
        return resultBitmap;
    }

    /**
     * 创建文字图片集合
     *
     * @param lineInfo
     * @param scale
     * @param firstWordGradientColor
     * @return
     */
    public ArrayList<Bitmap> createCharBitmaps(LineInfo lineInfo, float scale, String firstWordGradientColor) {
        // Returns one bitmap per drawn character, after newlines are removed, colored by
        // firstWordGradientColor, which must be non-null because it is split on commas. Characters
        // whose size truncates to zero add no entry, so indexes may not match the string.
        ArrayList<Bitmap> bitmapList = new ArrayList<>();

        //实例化画笔
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);

        textPaint.setTextSize(lineInfo.getTextSize());
        textPaint.setFakeBoldText(lineInfo.isBold());
        textPaint.setUnderlineText(lineInfo.isUnderlined());
        textPaint.setTextSkewX(lineInfo.isSlant() ? -0.5f : 0f);

        // One entry gives a solid color and two give a vertical gradient per character; any other
        // count sets neither, so the paint keeps its current color.
        String[] colors = firstWordGradientColor.split(",");

        textPaint.setTypeface(FontLoader.load(lineInfo.getFontPath()));

        //add shadow
        float mShadowRadius = lineInfo.getShadowRadius();
        if (mShadowRadius > 0.) {
            int offsetX = lineInfo.getShadowOffsetX();
            int offsetY = lineInfo.getShadowOffsetY();
            textPaint.setShadowLayer(mShadowRadius, offsetX, offsetY, Color.parseColor(lineInfo.getShadowColor()));
        }
        String str = lineInfo.getStr().replace("\n", "");
        char[] chars = str.toCharArray();

        String text;
        float width = 0;
        float height = 0;

        for (int i = 0; i < chars.length; i++) {
            char charWord = chars[i];
            text = "" + chars[i];
            // When isBasicChar is false, the next char is taken too and the pre-increment makes
            // the loop skip it, so both chars are drawn as one text in one bitmap.
            boolean basic = FontLoader.isBasicChar(charWord);
            if (!basic) {
                text = new String(Character.toChars(chars[i])) + new String(Character.toChars(chars[++i]));
            }

            // The height comes from the font; the width is that of the whole character as drawn
            // below, so a pair is measured from both halves, not from its second half alone.
            Rect textRect = TextDrawUtils.getCharWidthHeight(str, i, textPaint);
            textRect.right = (int) Math.ceil(textPaint.measureText(text));
            if (lineInfo.isVertical()) {
                // The margin uses the line's word margin on one axis; e.g. word margin 0.5 and
                // glyph width 30 add 30 pixels before scaling.
                height = 2 * lineInfo.getWordMargin() * textRect.height();
            } else {
                width = 2 * lineInfo.getWordMargin() * textRect.width();
            }

            int srcWidth;
            int srcHeight;

            Bitmap resultBitmap = null;
            if (lineInfo.isSlant()) {

                // Slanted characters get 1.4 times the width for the skew, as in
                // createWordBitmaps.
                srcWidth = (int) ((textRect.width() + width) * 1.4f * scale);
                srcHeight = (int) ((textRect.height() + height) * scale);
                // A zero-sized character gets no bitmap and is skipped; later characters are
                // still made.
                if (srcWidth == 0 || srcHeight == 0) {
                    continue;
                }

                resultBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
            } else {

                srcWidth = (int) ((textRect.width() + width) * scale);
                srcHeight = (int) ((textRect.height() + height) * scale);
                if (srcWidth == 0 || srcHeight == 0) {
                    continue;
                }

                resultBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);

            }

            Canvas canvas = new Canvas(resultBitmap);

            // The paint is shared across characters and the border pass leaves it in stroke mode,
            // so fill is set again for every character.
            textPaint.setStyle(Paint.Style.FILL);
            //draw text

            if (colors.length == 1) {
                textPaint.setColor(Color.parseColor(colors[0]));
                textPaint.setShader(null);
            } else if (colors.length == 2) {
                int[] lColors = new int[2];
                for (int j = 0; j < 2; j++) {
                    lColors[j] = Color.parseColor(colors[j]);
                }

                // The gradient is rebuilt for each character over that character's height, so each
                // glyph repeats the full top-to-bottom blend.
                LinearGradient linearGradient = new LinearGradient(0, 0, 0, canvas.getHeight(), lColors[0], lColors[1], Shader.TileMode.CLAMP);
                textPaint.setShader(linearGradient);
            }
            //draw text
            Matrix matrix = new Matrix();
            // Same centered scale as the other paths, with the center taken from this character's
            // bitmap.
            matrix.setScale(scale, scale);
            matrix.preTranslate(-canvas.getWidth() / 2, -canvas.getHeight() / 2);
            matrix.postTranslate(canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.setMatrix(matrix);

            TextDrawUtils.drawTextCenter(canvas, text, canvas.getWidth() / 2, canvas.getHeight() / 2, textPaint);

            if (lineInfo.getBorderWidth() > 0 && !TextUtils.isEmpty(lineInfo.getBorderColor())) {
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setColor(Color.parseColor(lineInfo.getBorderColor()));
                textPaint.setStrokeWidth(lineInfo.getBorderWidth());
                TextDrawUtils.drawTextCenter(canvas, text, canvas.getWidth() / 2, canvas.getHeight() / 2, textPaint);
            }

            bitmapList.add(resultBitmap);
        }
        return bitmapList;
    }

    /**
     * 创建逐个字-渐变的bitmap
     *
     *
     * @param lineInfo
     * @param scale
     * @param colors
     * @param position
     * @return
     */
    public ArrayList<Bitmap> createGradientCharBitmaps(LineInfo lineInfo, float scale, String[] colors, Float[] position) {
        // Unlike createCharBitmaps, this draws all characters side by side on one strip under a
        // single horizontal gradient and then cuts them apart, so the colors flow across the line
        // while each character still gets its own bitmap. Each entry is a single char, and
        // newlines are not removed.
        ArrayList<Bitmap> bitmapList = new ArrayList<>();

        //实例化画笔
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);

        textPaint.setTextSize(lineInfo.getTextSize());
        textPaint.setFakeBoldText(lineInfo.isBold());
        textPaint.setUnderlineText(lineInfo.isUnderlined());
        textPaint.setTextSkewX(lineInfo.isSlant() ? -0.5f : 0f);
        textPaint.setTypeface(FontLoader.load(lineInfo.getFontPath()));

        //add shadow
        float mShadowRadius = lineInfo.getShadowRadius();
        if (mShadowRadius > 0.) {
            int offsetX = lineInfo.getShadowOffsetX();
            int offsetY = lineInfo.getShadowOffsetY();
            textPaint.setShadowLayer(mShadowRadius, offsetX, offsetY, Color.parseColor(lineInfo.getShadowColor()));
        }

        //读取所有文字并指定位置
        String str = lineInfo.getStr();
        char[] chars = str.toCharArray();

        String text;
        float width = 0;
        float height = 0;

        //单个文字的尺寸
        ArrayList<Size> sizeList = new ArrayList<>();

        int autoWidth = 0;
        int autoHeight = 0;
        for (int i = 0; i < chars.length; i++) {
            // Each character is measured at index i with no margin, since width and height stay 0.
            Rect textRect = TextDrawUtils.getCharWidthHeight(str, i, textPaint);

            int srcWidth;
            int srcHeight;

            if (lineInfo.isSlant()) {

                srcWidth = (int) ((textRect.width() + width) * 1.4f * scale);
                srcHeight = (int) ((textRect.height() + height) * scale);
                if (srcWidth == 0 || srcHeight == 0) {
                    // A null keeps sizeList aligned with chars, so the drawing and cutting loops
                    // can index both by i.
                    sizeList.add(null);
                    continue;
                }

            } else {

                srcWidth = (int) ((textRect.width() + width) * scale);
                srcHeight = (int) ((textRect.height() + height) * scale);
                if (srcWidth == 0 || srcHeight == 0) {
                    sizeList.add(null);
                    continue;
                }

            }
            // autoWidth sums the widths and autoHeight keeps the largest height; e.g. sizes 20x30
            // and 30x25 give a 50x30 strip.
            sizeList.add(new Size(srcWidth,srcHeight));
            autoWidth+=srcWidth;
            if(!(autoHeight>srcHeight)){
                autoHeight=srcHeight;
            }
        }

        // If nothing is measurable, an empty list is returned, since createBitmap cannot take a
        // zero size.
        if (autoWidth == 0 || autoHeight == 0) {
            return bitmapList;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(autoWidth, autoHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        textPaint.setStyle(Paint.Style.FILL);

        //渐变
        int finalNumber=(int) (colors.length<position.length?colors.length:position.length);
        int[] mColors = new int[finalNumber];
        for (int i = 0; i < mColors.length; i++) {
            mColors[i] = Color.parseColor(colors[i]);
        }
        //恢复位置
        float[] positions = new float[mColors.length];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = position[i];
        }
        // The gradient spans the whole strip width, which is what lets it run across characters.
        LinearGradient linearGradient = new LinearGradient(0, 0, canvas.getWidth(), 0, mColors, positions, Shader.TileMode.CLAMP);
        textPaint.setShader(linearGradient);

        //逐个画上去
        float startX=0;
        for (int i = 0; i < chars.length; i++) {
            text = "" + chars[i];

            Size size=sizeList.get(i);
            if (size == null) {
                continue;
            }
            textPaint.setStyle(Paint.Style.FILL);

            // x is the center of this character's slot; with widths 20 and 30, the second is
            // centered at 20+15=35.
            float x=startX+(size.getWidth()*1f/2f);
            float y=canvas.getHeight()/2;

            // Each character is drawn inside its own layer, so restoreToCount undoes the setMatrix
            // below before the next character.
            int layer=canvas.saveLayer(0,0,canvas.getWidth(),canvas.getHeight(),
                    new Paint(),Canvas.ALL_SAVE_FLAG);
            //draw text
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // Scaling is centered on the slot center truncated to int, the same point passed to
            // drawTextCenter.
            matrix.preTranslate(-((int)x), -((int)y));
            matrix.postTranslate((int)x, (int)y);
            canvas.setMatrix(matrix);

            TextDrawUtils.drawTextCenter(canvas, text, (int)x, (int)y, textPaint);

            if (lineInfo.getBorderWidth() > 0 && !TextUtils.isEmpty(lineInfo.getBorderColor())) {
                // The border is drawn in stroke mode over the fill, still under the gradient
                // shader; the fill style is set again for the next character.
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setColor(Color.parseColor(lineInfo.getBorderColor()));
                textPaint.setStrokeWidth(lineInfo.getBorderWidth());
                TextDrawUtils.drawTextCenter(canvas, text, (int)x, (int)y, textPaint);
            }

            canvas.restoreToCount(layer);
            startX+=size.getWidth();
        }


        //全拿回来，再切出每个字
        float startX1=0;
        // Cutting walks the same slots in order, and startX1 advances exactly as startX did, so
        // each crop lines up with where its character was drawn.
        for (int i = 0; i < chars.length; i++) {
            Size size=sizeList.get(i);
            if (size == null) {
                continue;
            }

            // Every cut has the full strip height, so shorter characters keep transparent space
            // above and below.
            Bitmap bitmap = Bitmap.createBitmap(size.getWidth(),
                    (int) autoHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas1=new Canvas(bitmap);

            // Source and destination are the same size, so the crop is copied 1:1.
            canvas1.drawBitmap(resultBitmap,
                    new Rect((int)startX1, (int)0,(int) (size.getWidth()+startX1),
                            (int)(0+autoHeight)),
                    new RectF(0,0,canvas1.getWidth(),canvas1.getHeight()), null);
            bitmapList.add(bitmap);

            startX1+=size.getWidth();
        }

        return bitmapList;
    }
}

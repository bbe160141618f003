/*
 * Turns caption lines into wipe captions of up to two rows each. initAnimation first cuts each
 * line's text into chunks of at most 10 characters, dividing its time and word infos in
 * proportion. It then merges consecutive chunk pairs into one caption whose cut position marks
 * where the second row begins. Each merged caption gets a LineTrigger whose start replaces
 * mDrawable1 with a new TextCaption driven by a WipeCaptionAnimator that carries that cut
 * position.
 */
package app.animation.captions.mask;

import app.anim.LineListener;
import app.anim.LineTrigger;
import app.animation.effect.CaptionDrawable;
import app.animation.effect.TextCaption;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;

import java.util.ArrayList;

public class WipeAnimation extends CaptionDrawable {


    public WipeAnimation(CaptionOptions captionOptions, ArrayList<LineInfo> mLineInfos) {
        super(captionOptions, mLineInfos);
    }


    @Override
    public WipeCaptionAnimator getCaptionAnimator(LineInfo lineInfo) {
        // Orientation follows the line's isVertical flag, and scale stays at 1.0 throughout.
        WipeCaptionAnimator captionLayout = new WipeCaptionAnimator(lineInfo.getBeginTime(),
                lineInfo.getBeginTime() + lineInfo.getDuration(), lineInfo.isVertical(), 1.0F,
                1.0F);
        captionLayout.setText(lineInfo.getStr());
        return captionLayout;
    }


    @Override
    public void initAnimation() {
        mExecutors.clear();
        clearAllDrawables();
        if (mLineInfos == null) {
            return;
        }

        ArrayList<LineInfo> mLineInfo = new ArrayList<>();
        ArrayList<LineInfo> mLines = new ArrayList<>();

        // split long lines into chunks of at most 10 characters
        for (int j = 0; j < mLineInfos.size(); j++) {
            ArrayList<LineInfo> mInfos = new ArrayList<>();
            LineInfo lineinfo = mLineInfos.get(j);
            // Example: 25 characters give mLine = 2 + 1 = 3 chunks covering [0,10), [10,20) and
            // [20,25). A line of 10 or fewer characters is copied whole.
            int line = 10;
            int character = lineinfo.getStr().length();
            int mLine = character / line;
            if (character % line > 0) {
                mLine += 1;
            }
            if (character > line) {
                for (int i = 0; i < mLine; i++) {
                    int start = i * line;
                    int end = 0;
                    if(i< mLine - 1){
                        end = (i + 1) * line;
                    }else{
                        end = character;
                    }
                    String str = lineinfo.getStr().substring(start, end);
                    LineInfo copy = LineInfo.copy(lineinfo);
                    copy.setCaptionOptions(lineinfo.getCaptionOptions());
                    copy.setStr(str);
                    ArrayList<WordInfo> mbits = new ArrayList<>();
                    // Word infos are taken by their position in the source text. Indexes past the
                    // end of the word list are skipped, so a chunk can hold fewer word infos than
                    // characters.
                    for (int s = 0; s < str.length(); s++) {
                        try {
                            WordInfo wordInfo = lineinfo.getWordInfos().get(start + s);
                            mbits.add(wordInfo);
                        }catch (IndexOutOfBoundsException e){

                        }
                    }
                    copy.setWordInfos(mbits);
                    // Timing is split by character share. With begin 1000 and duration 5000 over
                    // 25 characters, the chunks start at 1000, 3000 and 5000 and last 2000, 2000
                    // and 1000.
                    copy.setBeginTime(lineinfo.getBeginTime() + lineinfo.getDuration() * start /
                            character);
                    copy.setDuration(lineinfo.getDuration() * (end - start) / character);
                    mInfos.add(copy);
                }
            } else {
                LineInfo copy = LineInfo.copy(lineinfo);
                copy.setCaptionOptions(lineinfo.getCaptionOptions());
                mInfos.add(copy);
            }
            mLineInfo.addAll(mInfos);
        }

        // merge each pair of chunks into one two-line caption
        for (int i = 0; i < mLineInfo.size(); i++) {
            if (i % 2 != 1) {
                LineInfo copy =  LineInfo.copy(mLineInfo.get(i));
                copy.setCaptionOptions(mLineInfo
                        .get(i).getCaptionOptions());
                if(i+1 < mLineInfo.size()){
                    LineInfo copy2 =  LineInfo.copy(
                            mLineInfo
                                    .get(i + 1));
                    // The merged caption spans from the first chunk's start to the second chunk's
                    // end. For the chunks above that is 1000 to 5000, a duration of 4000, with
                    // cutPos 10.
                    copy.setDuration(copy2.getBeginTime() + copy2.getDuration() - copy.getBeginTime());
                    copy.setStr(copy.getStr() + copy2.getStr());
                    copy.setCutPos(mLineInfo.get(i).getStr().length());
                    ArrayList<WordInfo> mWordInfos = new ArrayList<>();

                    mWordInfos.addAll(copy.getWordInfos());

                    mWordInfos.addAll(copy2.getWordInfos());

                    copy.setWordInfos(mWordInfos);
                }


                mLines.add(copy);
            }
        }

        for (int i = 0; i < mLines.size(); i++) {
            final LineInfo preLineInfo = mLines.get(i);
            mExecutors.add(new LineTrigger(preLineInfo.getBeginTime(), preLineInfo, new LineListener() {
                @Override
                public void onLineStart(LineInfo preLineInfo) {
                    // mDrawable1 holds one caption at a time, so each start replaces the previous
                    // caption and onLineEnd has nothing to release.
                    mDrawable1 = new TextCaption(preLineInfo, preLineInfo.getCaptionOptions() == null ? getScale() : preLineInfo.getCaptionOptions().getScale());
                    addBackgroundMask(mDrawable1, preLineInfo);
                    WipeCaptionAnimator wipeCaptionAnimator = getCaptionAnimator(preLineInfo);
                    // The cut position tells the animator which bitmap index opens the second row.
                    wipeCaptionAnimator.cutIndex = preLineInfo.getCutPos();
                    wipeCaptionAnimator.setCaptionOptions(preLineInfo.getCaptionOptions() == null ?
                            mCaptionOptions : preLineInfo.getCaptionOptions());
                    mDrawable1.effects.add(wipeCaptionAnimator);
                }


                @Override
                public void onLineEnd() {
                }
            }));
        }
    }
}

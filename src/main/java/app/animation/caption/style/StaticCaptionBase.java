package app.animation.caption.style;

import app.animation.effect.CaptionDrawable;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Base caption for line-based effects whose edit mode is always off.
 */
public abstract class StaticCaptionBase extends CaptionDrawable {

    public StaticCaptionBase(CaptionOptions options, ArrayList<LineInfo> lineInfos) {
        super(options, lineInfos);
    }

    /**
     * Edit mode stays off; the argument is ignored.
     */
    @Override
    public void setEdit(boolean edit) {
        // Forces false whatever is passed, so the caption can never enter edit mode, including
        // from the constructors' setEdit(false) calls.
        mIsEdit = false;
    }
}

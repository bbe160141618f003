package app.caption.style;

import app.animation.effect.CaptionDrawable;

import com.valnero.animation.captions.CaptionOptions;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Base for caption styles that cannot be edited.
 */
public abstract class EditlessCaptionStyle extends CaptionDrawable {

    /**
     * Editing stays off for every subclass because setEdit below always writes false.
     */
    public EditlessCaptionStyle(CaptionOptions captionOptions, ArrayList<LineInfo> lines) {
        super(captionOptions, lines);
    }

    /**
     * Always keeps editing disabled; the argument is ignored.
     */
    @Override
    public void setEdit(boolean isEdit) {
        mIsEdit = false;
    }
}

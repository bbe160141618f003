package app.anim.caption;

import android.graphics.RectF;

/**
 * A caption placed on the draw pad that the user can move, scale, rotate, edit and delete; the
 * views read its placement from here to draw it and its edit frame.
 */
public interface DrawableCaption {

    void init();

    RectF getDrawArea();

    /**
     * Placement is held as whole-pixel offsets and whole-degree rotation, while scale is a float.
     */
    float getMinScale();

    float getScale();

    void setScale(float scale);

    int getOffsetX();

    void setOffsetX(int offset);

    int getOffsetY();

    void setOffsetY(int offset);

    /**
     * Whole degrees only, so a rotation is rounded before it is stored.
     */
    int getRotateDegree();

    void setRotateDegree(int degree);

    boolean isEdit();

    void setEdit(boolean edit);

    boolean isTitle();

    void setIsTitle(boolean title);

    boolean isDeletable();

    void setDeletable(boolean deletable);
}

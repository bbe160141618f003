package com.dalmeren.effect.model;

import java.io.Serializable;

/**
 * A replaceable file of an AE template: type 0 is an image (its size in the template given by width
 * and height), type 2 the music. The replacement is kept under editPath with the same name.
 */
public class AeElement implements Serializable {
    /**
     * 0 for an image, 2 for the music, as the class comment says; it is written here but never
     * read.
     */
    private int type;
    private boolean editable;
    private String name;
    /**
     * Where the replacement file lives; it keeps the element's own name.
     */
    private String editPath;
    /**
     * Slot size in the template; only meaningful for images (type 0).
     */
    private int width;
    private int height;

    public String getEditPath() {
        return editPath;
    }

    public int getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditPath(String editPath) {
        this.editPath = editPath;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}

package com.dalmeren.gif.data;

import com.dalmeren.gif.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the GIF being made, in frame order, shared by the GIF screen and its menus.
 */
public class SelectedImages {
    /**
     * Mutable and static. GifMakeActivity clears and refills it each time its views are set up,
     * and list order is frame order.
     */
    public static List<ImageItem> images = new ArrayList<>();
}

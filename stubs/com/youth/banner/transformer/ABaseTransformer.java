// Stand-in for the page transformer base of the banner library (its 1.x transformer package is not
// served): hands each page's position to onTransform, which does nothing unless overridden.
package com.youth.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    /** Moves, fades or scales page at position (0 centred, -1 left, 1 right). */
    protected void onTransform(View page, float position) {
    }

    @Override
    public void transformPage(View page, float position) {
        // No page reset first, unlike the library.
        onTransform(page, position);
    }
}

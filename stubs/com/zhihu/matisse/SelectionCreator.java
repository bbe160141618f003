// Stand-in for the Matisse media picker (not served by the registry): collects the pick options and
// starts the system picker for them.
package com.zhihu.matisse;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

public final class SelectionCreator {

    private final Fragment fragment;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Fragment fragment, Set<MimeType> mimeTypes) {
        this.fragment = fragment;
        this.mimeTypes = mimeTypes;
    }

    /** Whether picked items show their order number; the system picker has no such option. */
    public SelectionCreator countable(boolean countable) {
        return this;
    }

    /** The most items that may be picked. */
    public SelectionCreator maxSelectable(int maxSelectable) {
        // There is no check here, while Matisse throws for a value below 1. The system picker caps
        // nothing: above 1 only allows picking several.
        this.maxSelectable = maxSelectable;
        return this;
    }

    /** Whether only the asked media types are listed; the system picker lists only those anyway. */
    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    /** How the picker's own gallery loads pictures; the system picker loads its own. */
    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    /** The picker's own theme; the system picker has its own. */
    public SelectionCreator theme(int themeId) {
        return this;
    }

    /** Starts the picker; the fragment gets the result under requestCode. */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(intentType());
        if (mimeTypes.size() > 1) {
            String[] names = new String[mimeTypes.size()];
            int i = 0;
            for (MimeType type : mimeTypes) {
                names[i++] = type.toString();
            }
            intent.putExtra(Intent.EXTRA_MIME_TYPES, names);
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** "image/*" or "video/*" when all types share it, else the single type or any. */
    private String intentType() {
        if (mimeTypes.size() == 1) {
            return mimeTypes.iterator().next().toString();
        }
        String family = null;
        for (MimeType type : mimeTypes) {
            String prefix = type.toString().substring(0, type.toString().indexOf('/'));
            if (family != null && !family.equals(prefix)) {
                return "*/*";
            }
            family = prefix;
        }
        return family + "/*";
    }
}

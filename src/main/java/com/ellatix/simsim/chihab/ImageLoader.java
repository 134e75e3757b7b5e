/*
 * Looks up a drawable by resource id and sets it on the view.
 */
package com.ellatix.simsim.chihab;

import android.content.res.Resources;
import android.widget.ImageView;

// Sets a drawable resource as the image of a view (the screens' background images)
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void loadImage(final ImageView view, final Resources resources, final int drawableId) {
        // An unknown id throws Resources.NotFoundException; it is not caught here.
        view.setImageDrawable(resources.getDrawable(drawableId));
    }
}

// Stand-in for uCrop 2.2.2+'s UCrop builder and its fragment API (not served here; Central has only 2.2.0, without
// the fragment): of(source, destination) plus aspect ratio, maximum result size and Options, turned into a
// UCropFragment that crops the image and writes a JPEG to the destination Uri.
package com.yalantis.ucrop;

import android.net.Uri;
import android.os.Bundle;

public class UCrop {

    static final String SOURCE = "source";
    static final String DESTINATION = "destination";
    static final String RATIO_X = "ratioX";
    static final String RATIO_Y = "ratioY";
    static final String MAX_WIDTH = "maxWidth";
    static final String MAX_HEIGHT = "maxHeight";

    private final Bundle args = new Bundle();

    private UCrop(Uri source, Uri destination) {
        args.putParcelable(SOURCE, source);
        args.putParcelable(DESTINATION, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        args.putFloat(RATIO_X, x);
        args.putFloat(RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        args.putInt(MAX_WIDTH, width);
        args.putInt(MAX_HEIGHT, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        return this;
    }

    public UCropFragment getFragment() {
        UCropFragment fragment = new UCropFragment();
        fragment.setArguments(new Bundle(args));
        return fragment;
    }

    /** Extra crop settings. This stand-in's crop screen has no bottom controls, so hiding them changes nothing. */
    public static class Options {

        public void setHideBottomControls(boolean hide) {
        }
    }
}

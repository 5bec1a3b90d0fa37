// Stand-in for Matisse's SelectionCreator (not served here): the options of one pick. forResult hands the pick to
// the system's content picker (ACTION_GET_CONTENT) for the chosen MIME types, allowing several items when
// maxSelectable > 1; options that only shape Matisse's own picker screen (countable, capture, filters,
// orientation, thumbnail scale, image engine) are taken and dropped: the system picker has no use for them.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;

import java.util.Set;

public final class SelectionCreator {

    private final Matisse mMatisse;
    private final Set<MimeType> mMimeTypes;
    private int mMaxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        mMatisse = matisse;
        mMimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        mMaxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public void forResult(int requestCode) {
        Activity activity = mMatisse.getActivity();
        if (activity == null) return;

        String[] mimes = new String[mMimeTypes.size()];
        int i = 0;
        String primary = null;
        boolean samePrimary = true;
        for (MimeType type : mMimeTypes) {
            String mime = type.toString();
            mimes[i++] = mime;
            String p = mime.substring(0, mime.indexOf('/'));
            if (primary == null) primary = p;
            else if (!primary.equals(p)) samePrimary = false;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mimes.length == 1) {
            intent.setType(mimes[0]);
        } else {
            intent.setType(samePrimary && primary != null ? primary + "/*" : "*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimes);
        }
        if (mMaxSelectable > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        Fragment fragment = mMatisse.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}

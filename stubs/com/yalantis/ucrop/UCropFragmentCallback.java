// Stand-in for uCrop 2.2.2+'s UCropFragmentCallback (not served here): implemented by the host of a UCropFragment
// (its Activity, or its parent Fragment) to hear when cropping is busy and when it has finished.
package com.yalantis.ucrop;

public interface UCropFragmentCallback {

    void loadingProgress(boolean showLoader);

    void onCropFinish(UCropFragment.UCropResult result);
}

package com.norrevex.mantouandroid.View;

/**
 * Callback for touches on a displayed image.
 */
public interface OnImageTouchedListener {
    /**
     * The callback method when the image is touched
     */
    public void onImageTouched();

}

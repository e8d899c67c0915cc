// Stand-in for the photo picker library (com.photoselector.model.PhotoModel): one picked photo.
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    /** Absolute path of the local image file. */
    public String getOriginalPath() {
        return originalPath;
    }
}

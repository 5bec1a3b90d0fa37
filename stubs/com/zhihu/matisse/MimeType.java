// Stand-in for Matisse's MimeType (not served here): the media types a pick may be limited to, and the sets
// of them that Matisse.choose takes. toString() is the MIME type string.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp"),
    MP4("video/mp4");

    private final String mime;

    MimeType(String mime) {
        this.mime = mime;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    public static Set<MimeType> of(MimeType type, MimeType... rest) {
        return EnumSet.of(type, rest);
    }

    @Override
    public String toString() {
        return mime;
    }
}

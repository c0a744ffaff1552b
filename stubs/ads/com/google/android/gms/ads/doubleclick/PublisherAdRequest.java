// Stand-in for Google Mobile Ads, which no registry here serves: an ad service is not rebuilt.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}

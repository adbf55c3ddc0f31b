package com.kwad.sdk.api;

/**
 * Stand-in for the content SDK's scene: the placement id and back url a page is loaded for.
 */
public class KsScene {

    public final long posId;
    public final String backUrl;

    KsScene(long posId, String backUrl) {
        this.posId = posId;
        this.backUrl = backUrl;
    }

    public static class Builder {

        private final long posId;
        private String backUrl;

        public Builder(long posId) {
            this.posId = posId;
        }

        public Builder setBackUrl(String backUrl) {
            this.backUrl = backUrl;
            return this;
        }

        public KsScene build() {
            return new KsScene(posId, backUrl);
        }
    }
}

/*
 * Stand-in for Umeng one-click login's auth page look: colours and drawables of the page the SDK
 * shows, set through the Builder.
 */
package com.umeng.umverify.view;

import android.graphics.drawable.Drawable;

/**
 * This stub only keeps what the Builder sets, in private fields with no getters, so nothing here
 * reads or applies them. The real SDK's config has getters for its values and uses them to draw
 * the auth page.
 */
public class UMAuthUIConfig {
    private final int navColor;
    private final int statusBarColor;
    private final Drawable navReturnImgDrawable;
    private final Drawable logoImgDrawable;
    private final Drawable pageBackgroundDrawable;
    private final int webNavColor;
    private final int webNavTextColor;

    private UMAuthUIConfig(Builder b) {
        navColor = b.navColor;
        statusBarColor = b.statusBarColor;
        navReturnImgDrawable = b.navReturnImgDrawable;
        logoImgDrawable = b.logoImgDrawable;
        pageBackgroundDrawable = b.pageBackgroundDrawable;
        webNavColor = b.webNavColor;
        webNavTextColor = b.webNavTextColor;
    }

    public static class Builder {
        private int navColor;
        private int statusBarColor;
        private Drawable navReturnImgDrawable;
        private Drawable logoImgDrawable;
        private Drawable pageBackgroundDrawable;
        private int webNavColor;
        private int webNavTextColor;

        public Builder setNavColor(int color) {
            navColor = color;
            return this;
        }

        public Builder setStatusBarColor(int color) {
            statusBarColor = color;
            return this;
        }

        public Builder setNavReturnImgDrawable(Drawable drawable) {
            navReturnImgDrawable = drawable;
            return this;
        }

        public Builder setLogoImgDrawable(Drawable drawable) {
            logoImgDrawable = drawable;
            return this;
        }

        public Builder setPageBackgroundDrawable(Drawable drawable) {
            pageBackgroundDrawable = drawable;
            return this;
        }

        public Builder setWebNavColor(int color) {
            webNavColor = color;
            return this;
        }

        public Builder setWebNavTextColor(int color) {
            webNavTextColor = color;
            return this;
        }

        public UMAuthUIConfig create() {
            return new UMAuthUIConfig(this);
        }
    }
}

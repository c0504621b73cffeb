/*
 * Stand-in for the Aliyun VOD player SDK's media info: what a prepared video is (title, cover
 * image URL, duration in milliseconds).
 */
package com.aliyun.vodplayer.media;

public class AliyunMediaInfo {
    private String mTitle;
    private String mPostUrl;
    private int mDuration;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** The cover image URL, or null when the video has none. */
    public String getPostUrl() {
        return mPostUrl;
    }

    public void setPostUrl(String postUrl) {
        mPostUrl = postUrl;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }
}

/*
 * Plain holder for a video's bucket, path and title.
 */
package com.zenlavex.mp4player.model;

public final class VideoDetails {
    public String bucketId;
    public String bucketName;
    public String path;
    public String title;
}

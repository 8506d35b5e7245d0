package com.zenlavex.mp4player.model;

import java.util.Date;

/**
 * One row of the video lists: a video file, a folder (bucket) in folder view, or a header row
 * (isHeader) whose headerText names the date or letter of the rows below it. Fields are public and
 * unchecked, like the other models.
 */
public final class VideoItem {
    public String path;
    /** The file's name with its extension; for a folder row, the folder's name. */
    public String name;
    /** The folder that holds the file. */
    public String folderPath;
    public String folderName;
    public String folderId;
    /** Set for items built from a path outside the media store. */
    public String parentPath;
    /** Milliseconds, as text. */
    public String duration;
    /** "width * height", as text. */
    public String resolution;
    public long size;
    public Date date;
    public String bucketId;
    public String bucketName;
    public int videoCount;
    public String headerText;
    public boolean isHeader;
    public boolean selected;
    /** The item's folder is in the exclude list. */
    public boolean excluded;
}

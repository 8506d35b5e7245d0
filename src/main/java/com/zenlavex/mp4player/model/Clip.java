/*
 * Plain holder for a clip's name, size and uri.
 */
package com.zenlavex.mp4player.model;

public final class Clip {
    public String name;
    public long size;
    public String uri;
}

// Stand-in for the icon downloader library (not served): the status listener of a request.
package com.c.a;

public interface e {
    /** The download is complete. */
    void a(c request);

    /** The download failed, with the reason. */
    void a(c request, String error);
}

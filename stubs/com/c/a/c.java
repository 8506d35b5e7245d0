// Stand-in for the icon downloader library that the promoted-apps code calls (not served). The
// names are the ones its callers use. One download request: the URL to fetch, the custom headers
// (j), the destination (d) and the status listener (i); b is the id the queue gives it.
package com.c.a;

import android.net.Uri;

import java.util.HashMap;

public class c {
    /** Request priorities. */
    public enum a_2 { c }

    public final Uri a;
    public int b;
    public Uri d;
    public com.c.a.a_2 e;
    public e i;
    public final HashMap<String, String> j = new HashMap<>();
    public a_2 k;

    public c(Uri uri) {
        this.a = uri;
    }
}

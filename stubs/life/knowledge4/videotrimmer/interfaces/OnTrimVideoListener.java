// Stand-in for the video trimmer library (not served), under the names its caller uses: i() when
// trimming starts, a(Uri) with the new file, j() on cancel, a(String) on an error.
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {
    void i();

    void a(Uri uri);

    void j();

    void a(String message);
}

// Stand-in for the video trimmer library (not served): k() once the video is loaded.
package life.knowledge4.videotrimmer.interfaces;

public interface OnK4LVideoListener {
    void k();
}

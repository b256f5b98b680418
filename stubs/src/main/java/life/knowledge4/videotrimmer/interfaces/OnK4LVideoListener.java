// Replacement for the K4LVideoTrimmer library's (life.knowledge4.videotrimmer, an Android library that
// can't be had here) listener of the trimmer view, written from its implementers in the app.
package life.knowledge4.videotrimmer.interfaces;

/**
 * The library's listener declares only onVideoPrepared.
 */
public interface OnK4LVideoListener {

    void onVideoPrepared();

    /** The range bar's thumbs, in milliseconds of the video. */
    void onVideoEditFinished(long startMs, long endMs);

    /** A thumb of the range bar was pressed; true for the left one. */
    void onVideoEditAction(boolean leftThumb);
}

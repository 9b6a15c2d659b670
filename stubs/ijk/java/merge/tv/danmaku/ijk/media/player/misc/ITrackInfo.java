/*
 * Stand-in for the ijk player library's ITrackInfo: one line describing a media track.
 */
package merge.tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    /**
     * The library's interface also has getTrackType, getLanguage and getFormat.
     */
    String getInfoInline();
}

/*
 * Stand-in for the ijk player library's MediaInfo: the project only hands it on and reads none of
 * its members.
 */
package merge.tv.danmaku.ijk.media.player;

public class MediaInfo {
}

/*
 * Stand-in for the ijk player library's IMediaDataSource: a caller's random-access media source.
 */
package merge.tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;
    long getSize() throws IOException;
    void close() throws IOException;
}

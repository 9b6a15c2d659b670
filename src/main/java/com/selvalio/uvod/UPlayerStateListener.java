package com.selvalio.uvod;

public interface UPlayerStateListener {

    // the player state changed
    // state : the player state
    // extra : some arbitrary additional information to use
    enum State {
        // 正在准备
        PREPARING,
        PREPARED,            // 播放准备完毕
        START,               // 开始播放
        STOP,                // 停止播放
        PAUSE,               // 暂停播放
        SEEK_END,         // SEEK_END 事件
        VIDEO_SIZE_CHANGED, // 视频分辨率改变
        COMPLETED,           // 播放完毕
    }

    /**
     * Buffering events; the extra1 argument of onPlayerInfo carries the percent for
     * BUFFERING_UPDATE.
     */
    enum Info {
        BUFFERING_START,
        BUFFERING_END,
        BUFFERING_UPDATE,
    }

    // 播放错误
    enum Error {
        IOERROR,
        PREPARE_TIMEOUT,
        READ_FRAME_TIMEOUT,
        UNKNOWN
    }

    void onPlayerStateChanged(State state, int extra0, Object extra1);
    void onPlayerInfo(Info info, int extra0, Object extra1);
    void onPlayerError(Error error, int extra0, Object extra1);
}

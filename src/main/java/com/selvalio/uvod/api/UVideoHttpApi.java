/*
 * Fetches a video's description from the cloud by posting a JSON body built from the domain, file
 * path, language, DRM version, a timestamp and a freshly obtained rkey, and can parse the reply
 * into a UVideoInfo.
 */
package com.selvalio.uvod.api;

import com.selvalio.uvod.common.util.SimpleHttpUtil;
import com.selvalio.uvod.common.util.StringUtil;
import com.selvalio.uvod.internal.DrmUtil;
import com.selvalio.uvod.internal.http.DrmKeyManager;

public class UVideoHttpApi {

    public static final String TAG = "UVideoHttpApi";

    /**
     * Shared singleton whose rkey field every getVideoInfo call overwrites.
     */
    private static DrmKeyManager mKeyManager = DrmKeyManager.getInstance();

    private UVideoHttpApi() {

    }

    /**
     * 请求并解析视频信息, 失败时返回null
     */
    public static UVideoInfo getVideoInfoFromCloud(String domain, String filePath) {
        // Any exception from the request or the parse is swallowed, so null means the call or
        // parse failed; a reply with a non-zero retcode still yields an object whose isLoadSuccess
        // is false.
        UVideoInfo info = null;
        try {
            String infoStr = getVideoInfo(domain, filePath);
            info = UVideoInfo.parse(infoStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public static String getVideoInfo(String domain, String filePath) throws Exception{
        long timestamp = System.currentTimeMillis();
        String ver = mKeyManager.ver;
        String lang = DrmKeyManager.getLang();
        String drmV = DrmKeyManager.getDrmVersion();
        String ts = String.valueOf(timestamp);
        String api_version = "1.4.1";
        // The rkey comes from native code as hex, is turned into a byte string and stored before
        // buildRequestBody, which receives it as its last argument.
        mKeyManager.rkey = StringUtil.hex2ByteString(DrmUtil.native_get_rkey());

        return SimpleHttpUtil.postJson(ver,
                DrmKeyManager.buildRequestBody(domain, filePath, lang, drmV, ts, api_version, mKeyManager.rkey));
    }
}

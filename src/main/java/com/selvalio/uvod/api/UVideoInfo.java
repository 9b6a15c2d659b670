/*
 * Turns the cloud's video-info JSON into one object. On retcode 0 it keeps domain, duration, the
 * flash_p2p flag, a list of renditions deduplicated by type and sorted tallest first, a chosen
 * default rendition and optional DRM data; on any other code it keeps only the code, errMsg and a
 * false success flag. getDefaultDefintionIndex finds the default inside the sorted list by type,
 * and the parcel constructor reads fields in the order writeToParcel writes them.
 */
package com.selvalio.uvod.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析云视频返回的信息
 */
public class UVideoInfo implements Parcelable{

    private static final String TAG = "UVideoInfo";

    private long duration;

    private boolean isOpenFlashP2p;

    private String domain;

    /**
     * Filled only by parse; getVideoDefinitions hands out this same list, so changes a caller
     * makes to it are seen here.
     */
    private List<UVideoDefinition> videoDefinitions = new ArrayList<UVideoDefinition>();

    /**
     * The last non-duplicate rendition flagged default, or if none is flagged the tallest after
     * sorting; null when there are no renditions.
     */
    private UVideoDefinition mDefaultDefinition;

    private UVideoDrmInfo drmData;

    private String msg;

    /**
     * Starts true, so an object made with the no-arg constructor reports success until told
     * otherwise.
     */
    private boolean isLoadSuccess = true;

    private int retCode;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isOpenFlashP2p() {
        return isOpenFlashP2p;
    }

    public void setIsOpenFlashP2p(boolean openFlashP2p) {
        isOpenFlashP2p = openFlashP2p;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<UVideoDefinition> getVideoDefinitions() {
        return videoDefinitions;
    }

    public UVideoDrmInfo getDrmData() {
        return drmData;
    }

    public void setDrmData(UVideoDrmInfo drmData) {
        this.drmData = drmData;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    public void setIsLoadSuccess(boolean loadSuccess) {
        isLoadSuccess = loadSuccess;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public UVideoInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.duration);
        dest.writeByte(this.isOpenFlashP2p ? (byte) 1 : (byte) 0);
        dest.writeString(this.domain);
        // The default rendition is written as its own parcelable, so after unparceling it is a
        // separate object from the matching list entry; getDefaultDefintionIndex compares by type
        // rather than identity, which still finds it.
        dest.writeTypedList(this.videoDefinitions);
        dest.writeParcelable(this.mDefaultDefinition, flags);
        dest.writeParcelable(this.drmData, flags);
        dest.writeString(this.msg);
        dest.writeByte(this.isLoadSuccess ? (byte) 1 : (byte) 0);
        dest.writeInt(this.retCode);
    }

    protected UVideoInfo(Parcel in) {
        this.duration = in.readLong();
        this.isOpenFlashP2p = in.readByte() != 0;
        this.domain = in.readString();
        this.videoDefinitions = in.createTypedArrayList(UVideoDefinition.CREATOR);
        this.mDefaultDefinition = in.readParcelable(UVideoDefinition.class.getClassLoader());
        this.drmData = in.readParcelable(UVideoDrmInfo.class.getClassLoader());
        this.msg = in.readString();
        this.isLoadSuccess = in.readByte() != 0;
        this.retCode = in.readInt();
    }

    public static final Parcelable.Creator<UVideoInfo> CREATOR = new Parcelable.Creator<UVideoInfo>() {
        @Override
        public UVideoInfo createFromParcel(Parcel source) {
            return new UVideoInfo(source);
        }

        @Override
        public UVideoInfo[] newArray(int size) {
            return new UVideoInfo[size];
        }
    };

    /**
     * Same ordering as UVideoDefinition.compareTo, taller first; a null on either side counts as
     * equal.
     */
    static class HeightDescendingComparator implements Comparator<UVideoDefinition> {

        @Override
        public int compare(UVideoDefinition lhs, UVideoDefinition rhs) {
            if (lhs != null && rhs != null) {
                if (lhs.height > rhs.height) {
                    return -1;
                } else if (lhs.height < rhs.height) {
                    return 1;
                } else {
                    return 0;
                }
            }
            return 0;
        }
    }


    /**
     * Matches on type ignoring case, so "HD" and "hd" count as the same rendition; returns false
     * for a null list, null definition or empty list.
     */
    public static boolean isExist(List<UVideoDefinition> videoInfoList, UVideoDefinition definition) {

        if (videoInfoList != null && definition != null && videoInfoList.size() > 0) {
            for (UVideoDefinition info : videoInfoList) {
                if (info.type.equalsIgnoreCase(definition.type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when jsonStr is not valid JSON; otherwise always returns an object whose
     * isLoadSuccess tells which branch was taken.
     */
    public static UVideoInfo parse(String jsonStr) {

        UVideoInfo info = null;

        try {
            JSONObject json = new JSONObject(jsonStr);

            // optInt gives 0 for a missing key, so a reply without retcode takes the success
            // branch.
            int code = json.optInt("retcode");
            if (code == 0) {
                info = new UVideoInfo();
                info.retCode = code;

                String domain = json.optString("domain");
                long duration = json.optLong("video_duration");
                boolean isOpenFlashP2p = json.optBoolean("flash_p2p");

                info.setDomain(domain);
                info.setDuration(duration);
                info.setIsOpenFlashP2p(isOpenFlashP2p);

                JSONArray infoArray = json.optJSONArray("multi_rate_info");
                JSONObject drm = json.optJSONObject("drm_info");

                if (infoArray != null) {
                    boolean isSetedDefault = false;
                    int count = infoArray.length();
                    for (int i = 0; i < count; ++i) {
                        String infoStr = infoArray.get(i).toString();
                        // Elements that fail to parse come back null and are skipped.
                        UVideoDefinition orig = UVideoDefinition.parse(infoStr);
                        if (orig != null) {
                            // Duplicates by type are dropped before the default check, so a later
                            // duplicate flagged default cannot replace the earlier entry; if
                            // several distinct types are flagged, the last one becomes the
                            // default.
                            if (!isExist(info.getVideoDefinitions(), orig)) {
                                if(orig.isDefault) {
                                    info.mDefaultDefinition = orig;
                                    isSetedDefault = true;
                                }
                                info.getVideoDefinitions().add(orig);
                            }
                        }
                    }

                    // Sorting after collecting lets the fallback below pick the tallest: heights
                    // 480, 1080, 720 become 1080, 720, 480, and 1080 becomes default when none is
                    // flagged.
                    Collections.sort(info.getVideoDefinitions(), new HeightDescendingComparator());

                    if (!isSetedDefault && info.getVideoDefinitions().size() > 0) {
                        info.mDefaultDefinition = info.getVideoDefinitions().get(0);
                    }
                }

                if (drm != null) {
                    // UVideoDrmInfo.parse may return null, which leaves drmData null.
                    info.setDrmData(UVideoDrmInfo.parse(drm.toString()));
                }

                info.setIsLoadSuccess(true);

            } else {
                // A missing errMsg gives an empty message.
                String msg = json.optString("errMsg");
                info = new UVideoInfo();
                info.setRetCode(code);
                info.setIsLoadSuccess(false);
                info.setMsg(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public UVideoDefinition getDefaultDefinition() {
        return mDefaultDefinition;
    }

    /**
     * Returns 0 when the default is first, when there is no default and when no type matches, so
     * callers cannot tell these cases apart.
     */
    public int getDefaultDefintionIndex() {
        int defaultIndex = 0;

        if (mDefaultDefinition != null) {
            int size = videoDefinitions.size();
            for (int i = 0; i < size; i++) {
                if (mDefaultDefinition.type.equals(videoDefinitions.get(i).type)) {
                    defaultIndex = i;
                    break;
                }
            }
        }
        return defaultIndex;
    }
}

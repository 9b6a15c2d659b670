/*
 * Carries a video's DRM settings: whether DRM is on and the xkey taken from the server's JSON.
 * parse fills isOpen and xkey only, so rkey stays null there and travels only through the parcel,
 * whose read order mirrors the write order.
 */
package com.selvalio.uvod.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drm信息
 */
public class UVideoDrmInfo implements Parcelable {

    public boolean isOpen;

    public String xkey;

    public String rkey;

    /**
     * Returns null for malformed JSON; a missing "enable" means off and a missing "xkey" gives an
     * empty string.
     */
    public static UVideoDrmInfo parse(String jsonStr){
        try {
            JSONObject json = new JSONObject(jsonStr);

            UVideoDrmInfo info = new UVideoDrmInfo();

            boolean isOpen = json.optBoolean("enable", false);
            String xkey = json.optString("xkey", "");

            info.isOpen = isOpen;
            info.xkey = xkey;

            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public UVideoDrmInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in the parcel constructor in the same order: flag, xkey, rkey.
        dest.writeByte(this.isOpen ? (byte) 1 : (byte) 0);
        dest.writeString(this.xkey);
        dest.writeString(this.rkey);
    }

    protected UVideoDrmInfo(Parcel in) {
        this.isOpen = in.readByte() != 0;
        this.xkey = in.readString();
        this.rkey = in.readString();
    }

    public static final Parcelable.Creator<UVideoDrmInfo> CREATOR = new Parcelable.Creator<UVideoDrmInfo>() {
        @Override
        public UVideoDrmInfo createFromParcel(Parcel source) {
            return new UVideoDrmInfo(source);
        }

        @Override
        public UVideoDrmInfo[] newArray(int size) {
            return new UVideoDrmInfo[size];
        }
    };
}

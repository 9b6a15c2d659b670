/*
 * Holds one rendition of a video: its type, file path and pixel size, plus whether the server
 * marked it as the default. parse builds one from a JSON object string, compareTo orders
 * renditions tallest first, and the Parcelable members let an instance pass between Android
 * components. The parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package com.selvalio.uvod.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频信息返回中的单个清晰度的信息
 */
public class UVideoDefinition implements Parcelable, Comparable<UVideoDefinition> {

    /**
     * parse never sets this, so it stays null unless a caller assigns it, yet it is still carried
     * through the parcel.
     */
    public String title;
    public String type;
    public String filePath;
    public int height;
    public int width;
    public boolean isDefault = false;


    public UVideoDefinition() {
    }

    /**
     * Returns null when jsonStr is not valid JSON; missing keys do not fail but fall back to opt
     * defaults, giving empty strings and zero sizes.
     */
    public static UVideoDefinition parse(String jsonStr) {

        try {
            JSONObject json = new JSONObject(jsonStr);

            UVideoDefinition info = new UVideoDefinition();

            String type = json.optString("type");
            String file_name = json.optString("filename");
            int width = json.optInt("width");
            int height = json.optInt("height");
            // Only exactly 1 sets the flag; 0, 2 or a missing key (default 0) leave isDefault
            // false.
            int isDefault = json.optInt("default", 0);

            info.type = type;
            info.width = width;
            info.height = height;
            info.filePath = file_name;
            if (isDefault == 1) {
                info.isDefault = true;
            }

            return info;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int compareTo(UVideoDefinition another) {
        if (another != null) {
            if (another.height > this.height) {
                return 1;
            } else if (another.height < this.height) {
                return -1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order title, filePath, type, width, height, flag must match the parcel constructor
        // below.
        dest.writeString(this.title);
        dest.writeString(this.filePath);
        dest.writeString(this.type);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
    }

    protected UVideoDefinition(Parcel in) {
        this.title = in.readString();
        this.filePath = in.readString();
        this.type = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.isDefault = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UVideoDefinition> CREATOR = new Parcelable.Creator<UVideoDefinition>() {
        @Override
        public UVideoDefinition createFromParcel(Parcel source) {
            return new UVideoDefinition(source);
        }

        @Override
        public UVideoDefinition[] newArray(int size) {
            return new UVideoDefinition[size];
        }
    };
}

/*
 * Parcelable record of one request to join a house, so it can travel in Intents and Bundles.
 * writeToParcel and the Parcel constructor must handle the seven strings in the same order,
 * because a Parcel carries no field names. CREATOR is the static field Android looks up to rebuild
 * instances.
 */
package com.ixsatia.community.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 加入房屋的申请
 */
public class HouseApply implements Parcelable {
    private String _id;
    private String userId;
    private String houseId;
    private String username;
    private String mobile;
    private String housename;
    private String create;

    public String get_id() {
        return _id;
    }

    public String getUserId() {
        return userId;
    }

    public String getHouseId() {
        return houseId;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHousename() {
        return housename;
    }

    public String getCreate() {
        return create;
    }

    public HouseApply() {
    }

    /**
     * Reads the fields in exactly writeToParcel's order; a new field must be added at the same
     * position in both methods.
     */
    protected HouseApply(Parcel in) {
        _id = in.readString();
        userId = in.readString();
        houseId = in.readString();
        username = in.readString();
        mobile = in.readString();
        housename = in.readString();
        create = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(userId);
        dest.writeString(houseId);
        dest.writeString(username);
        dest.writeString(mobile);
        dest.writeString(housename);
        dest.writeString(create);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<HouseApply> CREATOR = new Creator<HouseApply>() {
        @Override
        public HouseApply createFromParcel(Parcel in) {
            return new HouseApply(in);
        }

        @Override
        public HouseApply[] newArray(int size) {
            // Only allocates an empty array of the requested size for the framework to fill.
            return new HouseApply[size];
        }
    };
}

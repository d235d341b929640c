/*
 * Collects, under one name, the package names of apps placed on the granted side and on the
 * ungranted side, built up through the add methods after the constructor creates two empty lists.
 * The getters hand out the live lists, and only the granted side has a count method. The Parcel
 * constructor reads the name and the two flagged lists in the same order writeToParcel writes
 * them.
 */
package com.lantatia.perchecker.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PermGroupInfo implements Parcelable {
    List<String> grantedApps;
    List<String> ungrantedApps;
    String name;

    public PermGroupInfo(String name) {
        this.name = name;
        this.grantedApps = new ArrayList<>();
        this.ungrantedApps = new ArrayList<>();
    }

    public String getName() { return name; }
    public int getGrantedAppCount() { return grantedApps.size(); }

    /**
     * Appends without a duplicate check, so adding the same package twice counts it twice in
     * getGrantedAppCount.
     */
    public void addGrantedApp(String packageName) { grantedApps.add(packageName); }
    public void addUngrantedApp(String packageName) { ungrantedApps.add(packageName); }

    public List<String> getGrantedApps() { return grantedApps; }
    public List<String> getUngrantedApps() { return ungrantedApps; }


    /**
     * Each list is preceded by a flag byte; 0x00 means null was written, and the field comes back
     * null instead of empty.
     */
    protected PermGroupInfo(Parcel in) {
        name = in.readString();
        if (in.readByte() == 0x01) {
            grantedApps = new ArrayList<String>();
            in.readList(grantedApps, String.class.getClassLoader());
        } else {
            grantedApps = null;
        }
        if (in.readByte() == 0x01) {
            ungrantedApps = new ArrayList<String>();
            in.readList(ungrantedApps, String.class.getClassLoader());
        } else {
            ungrantedApps = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // The flag byte must precede the list so the Parcel constructor knows whether to call
        // readList.
        if (grantedApps == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(grantedApps);
        }
        if (ungrantedApps == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(ungrantedApps);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android locates this static field by name to rebuild instances and arrays from a parcel.
     */
    public static final Creator<PermGroupInfo> CREATOR = new Creator<PermGroupInfo>() {
        @Override
        public PermGroupInfo createFromParcel(Parcel in) {
            return new PermGroupInfo(in);
        }

        @Override
        public PermGroupInfo[] newArray(int size) {
            return new PermGroupInfo[size];
        }
    };
}

package com.lantatia.perchecker.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PermGroupInfo implements Parcelable {
    List<String> permissions;
    List<String> extraPermissions;
    String name;

    public PermGroupInfo(String name) {
        this.name = name;
        // Both lists start empty, but a group rebuilt from a parcel can hold null lists.
        this.permissions = new ArrayList<>();
        this.extraPermissions = new ArrayList<>();
    }

    public String getName() { return name; }
    public int getPermissionCount() { return permissions.size(); }

    public void addPermission(String perm) { permissions.add(perm); }
    public void addExtraPermission(String perm) { extraPermissions.add(perm); }

    /**
     * Returns the live list, so callers that change it change this group.
     */
    public List<String> getPermissions() { return permissions; }
    public List<String> getExtraPermissions() { return extraPermissions; }


    protected PermGroupInfo(Parcel in) {
        name = in.readString();
        // Fields must be read in the same order writeToParcel writes them. Only a 0x01 flag brings
        // back a list, and any other byte leaves null.
        if (in.readByte() == 0x01) {
            permissions = new ArrayList<String>();
            in.readList(permissions, String.class.getClassLoader());
        } else {
            permissions = null;
        }
        if (in.readByte() == 0x01) {
            extraPermissions = new ArrayList<String>();
            in.readList(extraPermissions, String.class.getClassLoader());
        } else {
            extraPermissions = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // The flag byte comes before each list so the reader can tell a null list apart from an
        // empty one.
        if (permissions == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(permissions);
        }
        if (extraPermissions == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(extraPermissions);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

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

/*
 * Holds one installed app's label, package name, target SDK, install and update times and its
 * requested and granted permission lists, and derives counts, a granted/requested summary, the
 * requested-but-not-granted list and a risk breakdown from them. The five-argument constructor
 * starts with empty lists, which the setters replace. categorizePermissions then fills the high,
 * medium and other lists from the granted list, and getRiskyCount reads those lists. The natural
 * ordering and the nested comparators sort by descending requested or risky count. Instances cross
 * Parcel boundaries through writeToParcel and the Parcel constructor, which must keep the same
 * field order.
 */
package com.lantatia.perchecker.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.lantatia.perchecker.util.PermissionGroupMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Natural ordering puts apps with more requested permissions first; comparing with anything other
 * than an AppInfo throws ClassCastException from the cast.
 */
public class AppInfo implements Parcelable, Comparable {
    String label;
    String packageName;
    List<String> grantedPermissions;
    List<String> optionalPermissions;
    List<String> requestedPermissions;

    /**
     * Boxed so it can be null, as after the three-argument constructor; writeValue and readValue
     * carry that null through a parcel.
     */
    public Integer targetSdkVersion;
    public boolean system;
    public boolean enabled;


    /**
     * Filled only by categorizePermissions from the granted list: level 1 goes to high, level 2 to
     * medium, and anything absent from the risk map goes to other.
     */
    List<String> otherPermissions;
    List<String> mediumRiskPermissions;
    List<String> highRiskPermissions;

    long installTime;
    long updateTime;

    @Override
    public int compareTo(Object o) {
        // The cast makes the raw Comparable contract depend on the argument being an AppInfo.
        return compareByRequestedCount((AppInfo)o);
    }

    /**
     * A granted permission that the map lists with a level other than 1 or 2 lands in no list.
     * Entries are appended without clearing, so a second call adds every entry again; call it
     * once, after the granted list is final.
     */
    public void categorizePermissions() {
        // Go through every permission and sort it into a bin by its risk level.

        for (String perm : grantedPermissions) {

            if (PermissionGroupMap.permissionRisk.containsKey(perm)) {
                Integer riskLevel =  PermissionGroupMap.permissionRisk.get(perm);
                if (riskLevel == 1) highRiskPermissions.add(perm);
                else if (riskLevel == 2) mediumRiskPermissions.add(perm);
            } else {
                otherPermissions.add(perm);
            }
        }
    }

    public Integer getRequestedCount() {
        return requestedPermissions.size();
    }

    /**
     * Ignores the other list, e.g. 2 high, 3 medium and 4 other gives 5.
     */
    public Integer getRiskyCount() { return highRiskPermissions.size() + mediumRiskPermissions.size(); }

    public int compareByRequestedCount(AppInfo other) {
        // Descending order: 2 requested versus 5 gives 5 - 2 = 3, so the app with 5 sorts first.
        // Sizes are never negative, so the subtraction cannot overflow.
        return other.getRequestedCount() - this.getRequestedCount();
    }

    public static class AppInfoComparators {
        public static Comparator<AppInfo> byRequestedCount = new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo app1, AppInfo app2) {
                // Same descending rule as compareByRequestedCount, so the larger count sorts
                // first.
                return app2.getRequestedCount() - app1.getRequestedCount() ;
            }
        };
        public static Comparator<AppInfo> byRiskyCount = new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo app1, AppInfo app2) {
                // Descending by high plus medium count, which is only meaningful after
                // categorizePermissions has run on both apps.
                return app2.getRiskyCount() - app1.getRiskyCount() ;
            }
        };

    }


    /**
     * Leaves every permission list and targetSdkVersion null, so the count, summary and categorize
     * methods need lists supplied before use.
     */
    public AppInfo(String label, String packageName, boolean system) {
        this.label = label;
        this.packageName = packageName;

        this.system = system;
        this.enabled = false;
    }

    public AppInfo(String label, String packageName, Integer targetSdkVersion, long installTime, long updateTime)  {
        this.label = label;
        this.packageName = packageName;
        this.targetSdkVersion = targetSdkVersion;
        this.installTime = installTime;
        this.updateTime = updateTime;

        this.grantedPermissions = new ArrayList<>();
        this.optionalPermissions = new ArrayList<>();
        this.requestedPermissions = new ArrayList<>();
        this.highRiskPermissions = new ArrayList<>();
        this.mediumRiskPermissions = new ArrayList<>();
        this.otherPermissions = new ArrayList<>();

        // Fixed defaults here, unlike the other constructor, which takes system from its caller
        // and starts disabled.
        this.system = false;
        this.enabled = true;
    }

    public String getPackageName() { return packageName; }
    public String getLabel() { return label; }


    public String getDescription() {
        return "";
    }

    public String getPermissionSummary() {
        // Shown as granted over requested, e.g. 4 granted of 12 requested gives "4/12".
        return Integer.toString(grantedPermissions.size()) + "/" + Integer.toString(requestedPermissions.size());
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up here; the
     * risk lists are not recomputed.
     */
    public void setGrantedPermissions(ArrayList<String> perms) {
        this.grantedPermissions = perms;
    }
    public List<String> getGrantedPermissions() {
        return this.grantedPermissions;
    }


    public void setRequestedPermissions(ArrayList<String> perms) {
        this.requestedPermissions = perms;
    }

    /**
     * Example: requested [A, B, C] and granted [B] give [A, C].
     */
    public List<String> getRequestedNotGranted() {
        List<String> requested_not_granted = new ArrayList<>();

        // Set lookup keeps the scan linear. The result follows the order of requestedPermissions and
        // keeps its duplicates.
        Set<String> granted_set = new HashSet<>(this.grantedPermissions);
        for(String perm : requestedPermissions) {
            if (!granted_set.contains(perm)) {
                requested_not_granted.add(perm);
            }
        }

        return requested_not_granted;
    }


    /**
     * Reads fields in exactly the order writeToParcel wrote them; a byte of 0x01 means a list
     * follows, any other value leaves that field null rather than empty.
     */
    protected AppInfo(Parcel in) {
        label = in.readString();
        packageName = in.readString();
        if (in.readByte() == 0x01) {
            grantedPermissions = new ArrayList<String>();
            in.readList(grantedPermissions, String.class.getClassLoader());
        } else {
            grantedPermissions = null;
        }
        if (in.readByte() == 0x01) {
            optionalPermissions = new ArrayList<String>();
            in.readList(optionalPermissions, String.class.getClassLoader());
        } else {
            optionalPermissions = null;
        }
        if (in.readByte() == 0x01) {
            requestedPermissions = new ArrayList<String>();
            in.readList(requestedPermissions, String.class.getClassLoader());
        } else {
            requestedPermissions = null;
        }
        targetSdkVersion = (Integer) in.readValue(Integer.class.getClassLoader());
        installTime = in.readLong();
        updateTime = in.readLong();
        system = in.readByte() == 0x01;
        enabled = in.readByte() == 0x01;
        // createStringArrayList returns null when writeStringList was given a null list, so null
        // risk lists survive the round trip.
        otherPermissions = in.createStringArrayList();
        mediumRiskPermissions = in.createStringArrayList();
        highRiskPermissions = in.createStringArrayList();
    }

    /**
     * Android locates this static field by name to rebuild AppInfo objects and arrays from a
     * parcel.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(packageName);
        // One flag byte before each of the first three lists tells the reader whether a list
        // follows or the field was null; writeStringList marks a null risk list itself.
        if (grantedPermissions == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(grantedPermissions);
        }
        if (optionalPermissions == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(optionalPermissions);
        }
        if (requestedPermissions == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(requestedPermissions);
        }
        // writeValue records a type tag, so a null target SDK is written and read back as null.
        dest.writeValue(targetSdkVersion);
        dest.writeLong(installTime);
        dest.writeLong(updateTime);
        dest.writeByte((byte) (system ? 0x01 : 0x00));
        dest.writeByte((byte) (enabled ? 0x01 : 0x00));
        dest.writeStringList(otherPermissions);
        dest.writeStringList(mediumRiskPermissions);
        dest.writeStringList(highRiskPermissions);
    }
}

/*
 * Holds the fields of an update request, which Gson writes under the JSON keys named in each
 * @SerializedName; every String starts as null and the one boolean as false until a caller sets
 * it.
 */
package com.velnovel.android.da.service.engine.update.dto;

import com.google.gson.annotations.SerializedName;

/**
 * POJO representing a request to the update server
 */
public final class UpdateRequest {
	// Fields of the update request
    @SerializedName("default_installer_package")
    public String mDefaultInstallerPackage = null;
    @SerializedName("os_version")
    public String mOsVersion = null;
    @SerializedName("mdm_version")
    public String mMdmVersion = null;
    @SerializedName("mdm_package")
    public String mMdmPackage = null;
    @SerializedName("installer_package")
    public String mInstallerPackage = null;
    /**
     * The sim_ and operator_ mcc/mnc pairs are separate keys, so both pairs are sent even when
     * they hold the same values.
     */
    @SerializedName("sim_mcc")
    public String mSimMcc = null;
    @SerializedName("sim_mnc")
    public String mSimMnc = null;
    @SerializedName("operator_mcc")
    public String mOperatorMcc = null;
    @SerializedName("operator_mnc")
    public String mOperatorMnc = null;
    @SerializedName("guid")
    public String mGuid = null;
    /**
     * As a primitive this is always written as true or false, whereas Gson by default leaves out
     * String fields that are still null.
     */
    @SerializedName("is_installer_package_present")
    public boolean mIsInstallerPackagePresent = false;

    /**
     * @see Object#toString()
     */
    @Override
    public final String toString() {
        // A String field left null prints as 'null' in quotes, so it looks the same as the text
        // null.
        final StringBuilder sb = new StringBuilder();
        sb.append("UpdateRequest{");
        sb.append("mDefaultInstallerPackage='").append(mDefaultInstallerPackage).append('\'');
        sb.append(", mOsVersion='").append(mOsVersion).append('\'');
        sb.append(", mMdmVersion='").append(mMdmVersion).append('\'');
        sb.append(", mMdmPackage='").append(mMdmPackage).append('\'');
        sb.append(", mInstallerPackage='").append(mInstallerPackage).append('\'');
        sb.append(", mSimMcc='").append(mSimMcc).append('\'');
        sb.append(", mSimMnc='").append(mSimMnc).append('\'');
        sb.append(", mOperatorMcc='").append(mOperatorMcc).append('\'');
        sb.append(", mOperatorMnc='").append(mOperatorMnc).append('\'');
        sb.append(", mGuid='").append(mGuid).append('\'');
        sb.append(", mIsInstallerPackagePresent=").append(mIsInstallerPackagePresent);
        sb.append('}');
        return sb.toString();
    }
}

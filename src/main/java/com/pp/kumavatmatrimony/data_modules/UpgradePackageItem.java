/*
 * Describes one package as five strings fixed at construction: an id, a title, a contacts value,
 * an amount and details, each returned unchanged.
 */
package com.pp.kumavatmatrimony.data_modules;

public class UpgradePackageItem {

    private String package_id;
    private String package_title;
    private String package_contacts;
    /**
     * Kept as text, so any arithmetic or formatting on the amount needs the caller to parse it
     * first; a non-numeric value is not rejected here.
     */
    private String package_amount;
    private String package_details;

    public UpgradePackageItem(String packageId, String packageTitle, String packageContacts, String packageAmount, String packageDetails) {
        this.package_id = packageId;
        this.package_title = packageTitle;
        this.package_contacts = packageContacts;
        this.package_amount = packageAmount;
        this.package_details = packageDetails;
    }

    public String getPackage_id() {
        return package_id;
    }

    public String getPackage_title() {
        return package_title;
    }

    public String getPackage_contacts() {
        return package_contacts;
    }

    public String getPackage_amount() {
        return package_amount;
    }

    public String getPackage_details() {
        return package_details;
    }
}

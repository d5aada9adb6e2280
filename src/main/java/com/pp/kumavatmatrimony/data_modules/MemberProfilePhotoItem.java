/*
 * Pairs a profile id with one photo string, both fixed at construction and returned unchanged by
 * the getters; nothing is checked or parsed.
 */
package com.pp.kumavatmatrimony.data_modules;

public class MemberProfilePhotoItem {

    private String profile_id;
    private String profile_photo;

    public MemberProfilePhotoItem(String profileId, String profilePhoto) {
        this.profile_id = profileId;
        this.profile_photo = profilePhoto;
    }

    public String getProfile_id() {
        return profile_id;
    }

    public String getProfile_photo() {
        return profile_photo;
    }
}

/*
 * Holds one member's profile as fifteen strings passed positionally to the constructor, with a
 * getter for each. Every value, including the date of birth and the height, stays as raw text, so
 * no parsing or unit conversion happens here. The shortlist status is the only field that can
 * change after construction.
 */
package com.pp.kumavatmatrimony.data_modules;

public class MemberProfileItem {

    private String member_id;
    private String member_name;
    private String member_dob;
    private String member_height;
    private String member_education;
    private String member_occupation;
    private String member_religion;
    private String member_caste;
    private String member_subcaste;
    private String member_city;
    private String member_state;
    private String member_country;
    private String member_profile_photo;
    /**
     * The only field with a setter, so code holding this object can change it in place without
     * building a new item.
     */
    private String member_shortlist_status;
    private String member_chat_status;

    /**
     * Fifteen String parameters in the same order as the fields; because they share one type, the
     * compiler cannot catch two swapped arguments such as city and state, so callers must keep the
     * order exactly.
     */
    public MemberProfileItem(String memberId, String memberName, String memberDob, String memberHeight, String memberEducation, String memberOccupation, String memberReligion, String memberCaste, String memberSubcaste, String memberCity, String memberState, String memberCountry, String memberProfilePhoto, String memberShortlistStatus, String memberChatStatus) {
        this.member_id = memberId;
        this.member_name = memberName;
        this.member_dob = memberDob;
        this.member_height = memberHeight;
        this.member_education = memberEducation;
        this.member_occupation = memberOccupation;
        this.member_religion = memberReligion;
        this.member_caste = memberCaste;
        this.member_subcaste = memberSubcaste;
        this.member_city = memberCity;
        this.member_state = memberState;
        this.member_country = memberCountry;
        this.member_profile_photo = memberProfilePhoto;
        this.member_shortlist_status = memberShortlistStatus;
        this.member_chat_status = memberChatStatus;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    /**
     * Returned as the caller's text, without parsing or validation; an empty or null value comes
     * back unchanged.
     */
    public String getMember_dob() {
        return member_dob;
    }

    public String getMember_height() {
        return member_height;
    }

    public String getMember_education() {
        return member_education;
    }

    public String getMember_occupation() {
        return member_occupation;
    }

    public String getMember_religion() {
        return member_religion;
    }

    public String getMember_caste() {
        return member_caste;
    }

    public String getMember_subcaste() {
        return member_subcaste;
    }

    public String getMember_city() {
        return member_city;
    }

    public String getMember_state() {
        return member_state;
    }

    public String getMember_country() {
        return member_country;
    }

    public String getMember_profile_photo() {
        return member_profile_photo;
    }

    public String getMember_shortlist_status() {
        return member_shortlist_status;
    }

    /**
     * Replaces the value with no check, so null or any text is accepted; every other field stays
     * as constructed.
     */
    public void setMember_shortlist_status(String memberShortlistStatus) {
        this.member_shortlist_status = memberShortlistStatus;
    }

    /**
     * Read-only, unlike the shortlist status: a different value needs a new object.
     */
    public String getMember_chat_status() {
        return member_chat_status;
    }
}

/*
 * An immutable value that CountryCodePicker uses for both its list rows and its selection; the
 * three strings are set once and have only getters.
 */
package com.pp.kumavatmatrimony.countrycodepicker;

/**
 * One entry of the country list: the ISO region ("IN"), its dial code without '+' ("91") and
 * its display name ("India").
 */
public class Country {

    private String nameCode;
    private String phoneCode;
    private String name;

    public Country(String nameCode, String phoneCode, String name) {
        this.nameCode = nameCode;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    public String getNameCode() {
        return nameCode;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getName() {
        return name;
    }
}

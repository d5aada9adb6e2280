/*
 * Implements a compact dial-code field with a pop-up chooser. init inflates the layout, wires a
 * tap to showCountryDialog and selects India without notifying the listener. The country list is
 * built once from libphonenumber's calling-code table, sorted and cached in allCountries. Each
 * dialog copies that list into shownCountries, which the search box refilters in place and the
 * adapter shows. Every selection goes through setSelectedCountry, which updates the text and calls
 * the listener when asked to.
 */
package com.pp.kumavatmatrimony.countrycodepicker;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pp.kumavatmatrimony.R;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Shows the selected dial code (e.g. "+91"). A tap opens a searchable list of the countries that
 * libphonenumber knows, named by java.util.Locale. India is selected by default.
 */
public class CountryCodePicker extends RelativeLayout {

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    /**
     * The inflating context, kept for the dialog and for the PhoneNumberUtil created on first use.
     */
    Context context;
    TextView selectedCountryText;
    Country selectedCountry;
    OnCountryChangeListener countryChangeListener;
    PhoneNumberUtil phoneNumberUtil;
    /**
     * Cached on first use; it stays null until a dialog opens.
     */
    List<Country> allCountries;

    public CountryCodePicker(Context context) {
        super(context);
        init(context);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.country_code_picker_layout_code_picker, this, true);
        selectedCountryText = (TextView) findViewById(R.id.selected_country_tv);
        View holder = findViewById(R.id.country_code_holder_rly);
        holder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryDialog();
            }
        });
        // notify is false here: no listener can be registered during construction, and the default
        // is not the user's choice.
        setSelectedCountry(new Country("IN", "91", countryName("IN")), false);
    }

    /**
     * The code has no '+', for example "91".
     */
    public String getSelectedCountryCode() {
        return selectedCountry.getPhoneCode();
    }

    public String getSelectedCountryNameCode() {
        return selectedCountry.getNameCode();
    }

    /**
     * Selects the main country of a dial code (1 selects the United States); an unknown code
     * leaves the selection as it is.
     */
    public void setCountryForPhoneCode(int phoneCode) {
        // For a shared code the library returns the main region, so 1 gives "US". An unknown code
        // returns a value outside the supported regions, so the check below fails.
        String region = getPhoneNumberUtil().getRegionCodeForCountryCode(phoneCode);
        if (getPhoneNumberUtil().getSupportedRegions().contains(region)) {
            setSelectedCountry(new Country(region, "" + phoneCode, countryName(region)), true);
        }
    }

    public void setOnCountryChangeListener(OnCountryChangeListener onCountryChangeListener) {
        this.countryChangeListener = onCountryChangeListener;
    }

    /**
     * notify is true only for setCountryForPhoneCode and picks from the dialog, so the listener
     * never fires for the default.
     */
    private void setSelectedCountry(Country country, boolean notify) {
        selectedCountry = country;
        selectedCountryText.setText("+" + country.getPhoneCode());
        if (notify && countryChangeListener != null) {
            countryChangeListener.onCountrySelected(country);
        }
    }

    /**
     * Created on first use and then reused. The default selection goes through countryName, not
     * this utility, so constructing the picker does not create it.
     */
    private PhoneNumberUtil getPhoneNumberUtil() {
        if (phoneNumberUtil == null) {
            phoneNumberUtil = PhoneNumberUtil.createInstance(context);
        }
        return phoneNumberUtil;
    }

    private static String countryName(String region) {
        // An empty language with the region gives the region's name in the device's default
        // locale; an unknown region gives back the code itself.
        return new Locale("", region).getDisplayCountry();
    }

    // Every region with its dial code, sorted by name. The calling-code table is used so that no
    // region's full metadata has to be loaded.
    private List<Country> getAllCountries() {
        if (allCountries == null) {
            allCountries = new ArrayList<>();
            PhoneNumberUtil util = getPhoneNumberUtil();
            Set<String> regions = util.getSupportedRegions();
            // Non-geographic codes map only to a region outside the supported set, so the contains
            // check drops them. A shared code gives one row per region; for example, 1 yields both
            // US and CA.
            for (Integer phoneCode : util.getSupportedCallingCodes()) {
                for (String region : util.getRegionCodesForCountryCode(phoneCode)) {
                    if (regions.contains(region)) {
                        allCountries.add(new Country(region, "" + phoneCode, countryName(region)));
                    }
                }
            }
            Collections.sort(allCountries, new Comparator<Country>() {
                @Override
                public int compare(Country first, Country second) {
                    // Sorted by display name ignoring case, so the order follows the device
                    // language.
                    return first.getName().compareToIgnoreCase(second.getName());
                }
            });
        }
        return allCountries;
    }

    private void showCountryDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.country_code_picker_layout_picker_dialog);

        EditText searchInput = (EditText) dialog.findViewById(R.id.search_edt);
        ListView countryList = (ListView) dialog.findViewById(R.id.country_dialog_lv);
        final TextView noResultText = (TextView) dialog.findViewById(R.id.no_result_tv);

        // A copy, so filtering never changes the cached list.
        final List<Country> shownCountries = new ArrayList<>(getAllCountries());
        final CountryAdapter adapter = new CountryAdapter(context, shownCountries);
        countryList.setAdapter(adapter);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: "+9" becomes "9" and matches every dial code starting with 9. "in"
                // matches names containing "in" and the region IN. An empty query matches every
                // name, so clearing the box restores the full list.
                String query = s.toString().trim().toLowerCase(Locale.ROOT);
                if (query.startsWith("+")) {
                    query = query.substring(1);
                }
                shownCountries.clear();
                for (Country country : getAllCountries()) {
                    if (country.getName().toLowerCase(Locale.ROOT).contains(query)
                            || country.getNameCode().toLowerCase(Locale.ROOT).equals(query)
                            || country.getPhoneCode().startsWith(query)) {
                        shownCountries.add(country);
                    }
                }
                adapter.notifyDataSetChanged();
                noResultText.setVisibility(shownCountries.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered list the adapter shows, not the full list.
                setSelectedCountry(shownCountries.get(position), true);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Each row shows "name (region)" and "+code"; recycled row views are refilled for the new
     * position.
     */
    static class CountryAdapter extends ArrayAdapter<Country> {

        CountryAdapter(Context context, List<Country> countries) {
            super(context, 0, countries);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.country_code_picker_item_country, parent, false);
            }
            Country country = getItem(position);
            TextView nameText = (TextView) view.findViewById(R.id.country_name_tv);
            TextView codeText = (TextView) view.findViewById(R.id.code_tv);
            nameText.setText(country.getName() + " (" + country.getNameCode() + ")");
            codeText.setText("+" + country.getPhoneCode());
            return view;
        }
    }
}

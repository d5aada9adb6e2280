/*
 * Lists upgrade packages, each row showing a title, a number of contacts, an amount and details
 * taken straight from an UpgradePackageItem. Rows are inflated once and their four TextViews
 * cached in a ViewHolder stored as the tag. Binding only writes text, with no images or click
 * handling.
 */
package com.pp.kumavatmatrimony.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.data_modules.UpgradePackageItem;

import java.util.List;

public class UpgradePackageAdapter extends ArrayAdapter<UpgradePackageItem> {

    Context context;

    public UpgradePackageAdapter(Context context, List<UpgradePackageItem> objects) {
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        final UpgradePackageItem item = getItem(position);
        final ViewHolder holder;

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.upgrade_package_item_layout, parent, false);

            holder = new ViewHolder();

            holder.titleText = view.findViewById(R.id.tvPackageTitle);
            holder.contactsText = view.findViewById(R.id.tvPackageContacts);

            holder.amountText = view.findViewById(R.id.tvPackageAmount);
            holder.detailsText = view.findViewById(R.id.tvPackageDetails);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.titleText.setText("" + item.getPackage_title());
        // The contacts value is joined with " Contacts", so a value of 50 displays as "50
        // Contacts".
        holder.contactsText.setText(item.getPackage_contacts() + " Contacts");

        // The amount is shown exactly as the item holds it; no currency symbol or number
        // formatting is added here.
        holder.amountText.setText("" + item.getPackage_amount());
        holder.detailsText.setText("" + item.getPackage_details());

        return view;
    }

    /**
     * Caches the four text views so each bind only calls setText on them.
     */
    class ViewHolder {

        TextView titleText;
        TextView contactsText;
        TextView amountText;
        TextView detailsText;
    }
}

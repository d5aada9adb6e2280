/*
 * Lists dialog options where each row shows either a plain title or a checkable subtitle, and
 * keeps the check state on the item itself. Binding copies isOption_checked into the CheckBox, and
 * a click writes the CheckBox state back, so the list of items is the only record of what the user
 * picked. The caller reads the selections from that list. Views are cached in a ViewHolder tag and
 * reused across rows.
 */
package com.pp.kumavatmatrimony.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.data_modules.DialogCheckableOptionItem;

import java.util.List;

public class DialogCheckableOptionAdapter extends ArrayAdapter<DialogCheckableOptionItem> {

    Context context;

    public DialogCheckableOptionAdapter(Context context, List<DialogCheckableOptionItem> objects) {
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        final DialogCheckableOptionItem item = getItem(position);
        final ViewHolder holder;

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.dialog_option_checkable_item_layout, parent, false);

            holder = new ViewHolder();

            // Cached once per inflated row; later binds reuse these references.
            holder.titleText = view.findViewById(R.id.tvOptionTitle);
            holder.subtitleCheckBox = view.findViewById(R.id.cbOptionSubtitle);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.titleText.setText("" + item.getOption_title());
        holder.subtitleCheckBox.setText("" + item.getOption_subtitle());

        // A non-blank title shows the title and hides the checkbox; because of the trim, a title
        // of only spaces counts as blank.
        if (item.getOption_title() != null && item.getOption_title().trim().length() > 0) {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.subtitleCheckBox.setVisibility(View.GONE);
        }

        // This check runs second, so when both title and subtitle are non-blank the checkbox with
        // the subtitle is the one shown.
        if (item.getOption_subtitle() != null && item.getOption_subtitle().trim().length() > 0) {
            holder.subtitleCheckBox.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.GONE);
        }

        // Restored from the item on every bind so a recycled row does not carry over another
        // option's check.
        holder.subtitleCheckBox.setChecked(item.isOption_checked());
        // A new listener replaces the old one on each bind, so a click always updates the item
        // currently shown in this row.
        holder.subtitleCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setOption_checked(holder.subtitleCheckBox.isChecked());
            }
        });

        return view;
    }

    class ViewHolder {

        TextView titleText;
        CheckBox subtitleCheckBox;
    }
}

/*
 * Lists plain dialog options, each row showing either its title or its subtitle text. Both texts
 * are written on every bind, then visibility is chosen by which of them is non-blank after
 * trimming. Views are inflated once per row and cached in a ViewHolder tag. It keeps no per-item
 * state and sets no click handling.
 */
package com.pp.kumavatmatrimony.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.data_modules.DialogOptionItem;

import java.util.List;

public class DialogOptionAdapter extends ArrayAdapter<DialogOptionItem> {

    Context context;

    public DialogOptionAdapter(Context context, List<DialogOptionItem> objects) {
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        final DialogOptionItem item = getItem(position);
        final ViewHolder holder;

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.dialog_option_item_layout, parent, false);

            holder = new ViewHolder();

            holder.titleText = view.findViewById(R.id.tvOptionTitle);
            holder.subtitleText = view.findViewById(R.id.tvOptionSubtitle);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Both texts are set even though only one will be visible; a null value becomes the text
        // "null".
        holder.titleText.setText("" + item.getOption_title());
        holder.subtitleText.setText("" + item.getOption_subtitle());

        if (item.getOption_title() != null && item.getOption_title().trim().length() > 0) {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setVisibility(View.GONE);
        }

        // Evaluated after the title check, so an item with both a title and a subtitle shows only
        // the subtitle.
        if (item.getOption_subtitle() != null && item.getOption_subtitle().trim().length() > 0) {
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.GONE);
        }

        return view;
    }

    class ViewHolder {

        TextView titleText;
        TextView subtitleText;
    }
}

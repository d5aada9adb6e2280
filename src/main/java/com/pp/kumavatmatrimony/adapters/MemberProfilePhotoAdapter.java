/*
 * Shows a member's photos in an adapter view, one image per item. Each row is inflated once, its
 * ImageView cached in a ViewHolder tag, and every bind asks the shared ImageLoader to display
 * Config.media_url joined with the item's photo path. No text or click handling is set here, so
 * any tap behaviour belongs to the hosting view.
 */
package com.pp.kumavatmatrimony.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.data_modules.MemberProfilePhotoItem;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.ImageLoader;

import java.util.List;

public class MemberProfilePhotoAdapter extends ArrayAdapter<MemberProfilePhotoItem> {

    Context context;
    ImageLoader imageLoader;

    public MemberProfilePhotoAdapter(Context context, List<MemberProfilePhotoItem> objects) {
        super(context, 0, objects);
        this.context = context;
        // A single loader reused for every row's image.
        imageLoader = new ImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        final MemberProfilePhotoItem item = getItem(position);
        final ViewHolder holder;

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.profile_item_layout, parent, false);

            holder = new ViewHolder();

            holder.profileImage = view.findViewById(R.id.ivMemberProfile);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The same ImageView is reused across items, so the loader is asked on every bind to put
        // the current item's photo into it.
        imageLoader.DisplayImage(Config.media_url
                + item.getProfile_photo(), holder.profileImage);

        return view;
    }

    class ViewHolder {

        ImageView profileImage;
    }
}

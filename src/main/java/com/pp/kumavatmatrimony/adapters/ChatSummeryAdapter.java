/*
 * Builds one row per conversation summary, showing the other member's name, the last message, its
 * date and a profile photo. Rows are inflated once and their views cached in a ViewHolder stored
 * as the tag. Every bind rewrites all four views, so a recycled row shows only the current item.
 * The photo is fetched through ImageLoader from Config.media_url joined with the item's photo
 * path.
 */
package com.pp.kumavatmatrimony.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.data_modules.ChatSummeryItem;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.ImageLoader;

import java.util.List;

public class ChatSummeryAdapter extends ArrayAdapter<ChatSummeryItem> {

    Context context;
    ImageLoader imageLoader;

    public ChatSummeryAdapter(@NonNull Context context, @NonNull List<ChatSummeryItem> objects) {
        super(context, 0, objects);
        this.context = context;
        // One loader per adapter, reused for every row's photo.
        imageLoader = new ImageLoader(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        final ChatSummeryItem item = getItem(position);
        final ViewHolder holder;

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.chat_summery_item_layout, parent, false);

            holder = new ViewHolder();

            holder.profileImage = view.findViewById(R.id.ivMemberProfile);

            holder.memberName = view.findViewById(R.id.tvMemberName);
            holder.chatMessage = view.findViewById(R.id.tvChatMessage);
            holder.messageDate = view.findViewById(R.id.tvChatDate);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Each text is set on every bind so a reused row never keeps the previous conversation's
        // values; a null field shows as "null".
        holder.memberName.setText("" + item.getMember_name());
        holder.chatMessage.setText("" + item.getChat_message());
        holder.messageDate.setText("" + item.getMessage_date());

        // The URL is plain string concatenation, so the photo path must be relative to
        // Config.media_url.
        imageLoader.DisplayImage(Config.media_url
                + item.getMember_profile_photos(), holder.profileImage);

        return view;
    }

    class ViewHolder {

        ImageView profileImage;
        TextView memberName;
        TextView chatMessage;
        TextView messageDate;
    }
}

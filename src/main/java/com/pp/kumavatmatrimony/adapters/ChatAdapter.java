/*
 * Renders one chat message per row as a bubble whose side, background and margins depend on
 * whether the message is the signed-in member's own. The id from DBHelper is compared with each
 * item's member id on every bind, so the choice is made again for each recycled row. Rows are
 * inflated once and their child views cached in a ViewHolder kept as the view's tag, so getView
 * only inflates when the list hands it no reusable view.
 */
package com.pp.kumavatmatrimony.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.data_modules.ChatItem;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.ImageLoader;

import java.util.List;

public class ChatAdapter extends ArrayAdapter<ChatItem> {

    /**
     * Context used to get the LayoutInflater in getView.
     */
    Context context;
    ImageLoader imageLoader;
    DBHelper dbHelper;

    public ChatAdapter(@NonNull Context context, @NonNull List<ChatItem> objects) {
        super(context, 0, objects);
        this.context = context;
        imageLoader = new ImageLoader(context);
        // Supplies the signed-in member's id that decides which side each bubble sits on.
        dbHelper = new DBHelper(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        final ChatItem item = getItem(position);
        final ViewHolder holder;

        ViewGroup.MarginLayoutParams layoutParams;

        // A null convertView means there is no recycled row to reuse; otherwise the holder cached
        // in its tag is used.
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.chat_item_layout, parent, false);

            holder = new ViewHolder();

            holder.chatBox = view.findViewById(R.id.llChatBox);
            holder.chatContainer = view.findViewById(R.id.llChatContainer);

            holder.messageText = view.findViewById(R.id.tvChatMessage);
            holder.dateText = view.findViewById(R.id.tvChatDate);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Own messages are aligned right, the other member's messages left
        if (dbHelper.getId().equals(item.getMember_id())) {
            holder.chatBox.setGravity(Gravity.RIGHT);
            holder.chatContainer.setBackgroundResource(R.drawable.chat_box_background_right);

            // A fresh LayoutParams is built on every bind, so margins from a row's earlier use
            // never carry over to the next message.
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 100 on the left pushes own bubbles away from the left edge
            // and 5 on the right keeps them close to the right edge; the other branch mirrors
            // these values.
            layoutParams.setMargins(100, 0, 5, 0);
        } else {
            holder.chatBox.setGravity(Gravity.LEFT);
            holder.chatContainer.setBackgroundResource(R.drawable.chat_box_background_left);

            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 0, 100, 0);
        }

        holder.chatContainer.setLayoutParams(layoutParams);
        holder.chatContainer.setPadding(10, 10, 10, 10);

        // Concatenating with an empty string turns a null message or date into the text "null"
        // instead of throwing.
        holder.messageText.setText("" + item.getChat_message());
        holder.dateText.setText("" + item.getMessage_date());

        return view;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {

        LinearLayout chatBox;
        LinearLayout chatContainer;

        TextView messageText;
        TextView dateText;
    }
}

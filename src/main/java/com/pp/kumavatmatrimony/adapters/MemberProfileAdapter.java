/*
 * Renders the member profile cards of a list: name, an age worked out from a stored date of birth,
 * a multi-line details summary, a photo, and shortlist and chat icons, and wires their clicks. The
 * hosting context must implement StartNewFragment, which is used to open the chat screen. Tapping
 * the shortlist area sends a GET request on a background AsyncTask, then on the main thread stores
 * the returned status on the item, refreshes the list and shows a toast. Each row reads its
 * shortlist and chat state from its MemberProfileItem, so the items are what the icons are redrawn
 * from.
 */
package com.pp.kumavatmatrimony.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.data_modules.MemberProfileItem;
import com.pp.kumavatmatrimony.fragments.ChatFragment;
import com.pp.kumavatmatrimony.fragments.MemberProfilePhotosFragment;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.ConnectionDetector;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.ImageLoader;
import com.pp.kumavatmatrimony.utilities.JSONParser;
import com.pp.kumavatmatrimony.utilities.StartNewFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberProfileAdapter extends ArrayAdapter<MemberProfileItem> {

    /**
     * A single parser shared by every shortlist request this adapter starts.
     */
    JSONParser jsonParser = new JSONParser();
    Context context;
    StartNewFragment startNewFragment;
    ImageLoader imageLoader;
    ConnectionDetector connectionDetector;

    DBHelper dbHelper;

    public MemberProfileAdapter(Context context, List<MemberProfileItem> objects) {
        super(context, 0, objects);
        this.context = context;
        // The cast throws ClassCastException at construction if the context does not implement
        // StartNewFragment.
        this.startNewFragment = (StartNewFragment) context;
        imageLoader = new ImageLoader(context);
        connectionDetector = new ConnectionDetector(context);

        // Supplies the signed-in member's id, sent as my_id in shortlist requests.
        dbHelper = new DBHelper(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        final MemberProfileItem item = getItem(position);
        final ViewHolder holder;

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.member_profile_item_layout, parent, false);

            holder = new ViewHolder();

            holder.profileImage = view.findViewById(R.id.ivMemberProfile);

            holder.nameText = view.findViewById(R.id.tvMemberName);
            holder.detailsText = view.findViewById(R.id.tvMemberDetails);

            holder.shortlistIcon = view.findViewById(R.id.ivShortlist);
            holder.chatIcon = view.findViewById(R.id.ivChatNow);

            holder.notLikedIcon = view.findViewById(R.id.ivNotLiked);
            holder.likedIcon = view.findViewById(R.id.ivLiked);

            holder.shortlistLayout = view.findViewById(R.id.llShortlist);
            holder.chatNowLayout = view.findViewById(R.id.llChatNow);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.nameText.setText("" + item.getMember_name());

        // The date of birth must be a string of whole milliseconds; any other text throws
        // NumberFormatException and the row cannot be built.
        long millis = Long.parseLong(item.getMember_dob());

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        Date date = new Date(calendar.getTimeInMillis());

        // Takes the first element of the array from Config.calculateAge and parses it as an
        // integer; for example, a first element of "27" produces the text "27 Yrs".
        int ageOfMember = Integer.parseInt(Config.calculateAge(date)[0]);

        // Builds three lines: age and height; then education, occupation, religion, caste and
        // subcaste; then city, state and country. Any null field appears as "null".
        holder.detailsText.setText("" + ageOfMember + " Yrs, " + item.getMember_height() +
                ",\n" + item.getMember_education() + ", " + item.getMember_occupation() +
                ", " + item.getMember_religion() + ": " +
                item.getMember_caste() + ", " + item.getMember_subcaste() + "\n" +
                item.getMember_city() + ", " + item.getMember_state() + ", " + item.getMember_country());

        imageLoader.DisplayImage(Config.media_url
                + item.getMember_profile_photo(), holder.profileImage);

        // Statuses are compared with "true" ignoring case; any other string, such as "false" or an
        // empty one, shows the plain icon.
        if (item.getMember_shortlist_status().equalsIgnoreCase("true")) {
            holder.shortlistIcon.setImageResource(R.drawable.ic_shortlisted);
        } else {
            holder.shortlistIcon.setImageResource(R.drawable.ic_shortlist);
        }

        // Same rule as the shortlist icon: the chat icon appears only for "true", the blocked icon
        // for anything else.
        if (item.getMember_chat_status().equalsIgnoreCase("true")) {
            holder.chatIcon.setImageResource(R.drawable.ic_chat);
        } else {
            holder.chatIcon.setImageResource(R.drawable.ic_chat_blocked);
        }

        // Recreated on every bind so the click uses the item and holder of the row as it is shown
        // now.
        holder.shortlistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection no request starts and only a toast is shown.
                if (connectionDetector.isConnectingToInternet()) {
                    // Both ids go into the query string after Config.get_url; the server decides
                    // the new status and returns it, so the client never flips the status itself.
                    String[] params = {
                            Config.get_url + "action=update_shortlist_status"
                            + "&member_id=" + item.getMember_id() + "&my_id=" + dbHelper.getId()
                    };

                    // Toggles the shortlist status on the server and updates the icon
                    class ShortListMember_Async extends AsyncTask<String, Void, String> {

                        @Override
                        protected String doInBackground(String... strings) {

                            // Runs off the main thread and returns the raw response body, which
                            // the next step treats as possibly null or empty.
                            return jsonParser.doGetRequest(strings[0]);
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);

                            // A null or blank body is reported to the user as no response from the
                            // server.
                            if (s != null && s.trim().length() > 0) {

                                JSONObject jsonObject;

                                try {
                                    jsonObject = new JSONObject(s);

                                    // A missing key throws JSONException and ends in the catch
                                    // toast; a result other than "true" changes nothing and shows
                                    // no message.
                                    if (jsonObject.getString("result").equals("true")) {
                                        // Kept on the item as well, or the row shows the old icon when it is bound again.
                                        item.setMember_shortlist_status(jsonObject.getString("member_shortlist_status"));
                                        // The row may show another member by now; binding again sets each icon from its item.
                                        notifyDataSetChanged();
                                        // The toast follows the status the server returned: "true"
                                        // in any case gives "You shortlisted member", anything
                                        // else "You unlisted member".
                                        if (jsonObject.getString("member_shortlist_status").equalsIgnoreCase("true")) {
                                            Toast.makeText(context, "You shortlisted member", Toast.LENGTH_SHORT).show();
                                            holder.shortlistIcon.setImageResource(R.drawable.ic_shortlisted);
                                        } else {
                                            Toast.makeText(context, "You unlisted member", Toast.LENGTH_SHORT).show();
                                            holder.shortlistIcon.setImageResource(R.drawable.ic_shortlist);
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Malformed JSON is logged and reported with a generic toast;
                                    // the item and icon keep their previous state.
                                    e.printStackTrace();
                                    Toast.makeText(context, "Something is wrong, we will fix it soon...", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(context, "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    new ShortListMember_Async().execute(params);
                } else {
                    Toast.makeText(context, "Please check your internet connection",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.chatNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionDetector.isConnectingToInternet()) {
                    // When chat status is not "true" the tap does nothing, with no toast.
                    if (item.getMember_chat_status().equalsIgnoreCase("true")) {
                        Fragment fragment = new ChatFragment();

                        // The member's id and name are passed as fragment arguments; the name is
                        // concatenated so a null name is sent as "null".
                        Bundle arg = new Bundle();
                        arg.putString("member_id", item.getMember_id());
                        arg.putString("member_name", "" + item.getMember_name());

                        fragment.setArguments(arg);

                        // The host activity, through StartNewFragment, performs the actual
                        // fragment switch.
                        startNewFragment.startFragment(fragment, true, "");
                    }
                } else {
                    Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.notLikedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.likedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new screen with an Intent carrying the member's id and name as extras.
                Intent intent = new Intent(context,
                        MemberProfilePhotosFragment.class);
                intent.putExtra("member_id", item.getMember_id());
                intent.putExtra("member_name", item.getMember_name());

                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Caches every view a card binds or listens on, so findViewById runs only when a card is
     * inflated.
     */
    class ViewHolder {

        ImageView profileImage;

        TextView nameText;
        TextView detailsText;

        ImageView shortlistIcon;
        ImageView chatIcon;

        ImageView notLikedIcon;
        ImageView likedIcon;

        LinearLayout shortlistLayout;
        LinearLayout chatNowLayout;
    }
}

/*
 * Lists the user's chat conversations. On view creation it sets the action bar title, fetches the
 * chat summary for the stored user id, and fills ChatSummeryAdapter with one ChatSummeryItem per
 * row. A tapped row opens ChatFragment for the other party in that conversation. When there is no
 * connection, an empty list or a result other than true, it shows a message and calls popBack on
 * the host.
 */
package com.pp.kumavatmatrimony.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.adapters.ChatSummeryAdapter;
import com.pp.kumavatmatrimony.data_modules.ChatSummeryItem;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.ConnectionDetector;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.JSONParser;
import com.pp.kumavatmatrimony.utilities.StartNewFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSummeryFragment extends Fragment {

    ListView listView;

    Activity activity;
    DBHelper dbHelper;
    ConnectionDetector connectionDetector;
    /**
     * Referenced by the progress dialog's cancel listener, so the fetch can be stopped from there.
     */
    AsyncTask<String, Void, String> loadTask;

    JSONParser jsonParser = new JSONParser();

    /**
     * The list handed to the adapter; the click handler reads rows from it by position.
     */
    ArrayList<ChatSummeryItem> chatItems = new ArrayList<>();
    ChatSummeryAdapter chatAdapter;

    StartNewFragment startNewFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_message_summery, container, false);

        activity = getActivity();
        // The host activity must implement StartNewFragment, or this cast throws
        // ClassCastException.
        startNewFragment = (StartNewFragment)getActivity();
        startNewFragment.setActionBarTitle("Chat");

        listView = (ListView)view.findViewById(R.id.lvChatSummery);
        chatAdapter = new ChatSummeryAdapter(activity, chatItems);
        listView.setAdapter(chatAdapter);

        dbHelper = new DBHelper(activity);
        connectionDetector = new ConnectionDetector(activity);

        if(connectionDetector.isConnectingToInternet()){
            // The summary is requested for the stored user id, for example an id of 7 ends the URL
            // in action=get_chat_summery&my_id=7.
            String url = Config.get_url+"action=get_chat_summery&my_id="+dbHelper.getId();
            loadTask = new GetChatSummery_Async().execute(url);
        }else{
            Toast.makeText(activity, "Please check your internet connection", Toast.LENGTH_LONG).show();
            // Without a connection the fragment calls popBack on the host after the toast.
            startNewFragment.popBack("", 0);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the tapped row index, used directly as the index into chatItems.
                ChatSummeryItem item = chatItems.get(position);

                String member_id = item.getMember_id();
                String member_chatting_with = item.getMember_chatting_with();
                String member_name = item.getMember_name();
                String member_profile_photos = item.getMember_profile_photos();

                Fragment fragment = new ChatFragment();
                Bundle bundle = new Bundle();

                // A summary row holds both ends of a conversation, so the partner is whichever id
                // is not mine. For my id 7, a row with member_id 7 and member_chatting_with 12
                // opens a chat with 12, and a row with member_id 12 also opens 12.
                String chattingProfileId = "";

                // Concatenating with "" makes a null member_id compare as the text "null".
                if(dbHelper.getId().equals("" + member_id)){
                    chattingProfileId = member_chatting_with;
                }else{
                    chattingProfileId = member_id;
                }
                bundle.putString("member_id", ""+chattingProfileId);
                bundle.putString("member_name", ""+member_name);
                bundle.putString("member_profile_photo", ""+member_profile_photos);
                fragment.setArguments(bundle);

                // The bundle carries the partner's id with the row's name and photo into
                // ChatFragment.
                startNewFragment.startFragment(fragment, false, "");
            }
        });

        return view;
    }

    /**
     * Fetches the summary off the main thread and fills the list on the main thread, behind a
     * modal progress dialog.
     */
    class GetChatSummery_Async extends AsyncTask<String, Void, String>{

        Dialog progressDialog;

        @Override
        protected String doInBackground(String... val) {
            return jsonParser.doGetRequest(val[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built on the activity captured in onCreateView.
            progressDialog = new Dialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView textView = progressDialog.findViewById(R.id.tvTextMessage);
            textView.setText("Loading chatting summery");
            // Outside taps are ignored; the back key still cancels the dialog and with it the
            // fetch.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    loadTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Dismissed before the reply is examined, so every outcome clears the dialog.
            progressDialog.dismiss();
            if(response != null && response.trim().length() > 0){
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("result").equals("true")){
                        JSONArray jArray = jsonObject.getJSONArray("data");
                        // An empty array skips the clear, so any earlier rows stay in the adapter,
                        // and the screen calls popBack after the toast.
                        if(jArray.length() > 0){
                            // Cleared first, so a reload replaces the rows instead of repeating them.
                            chatAdapter.clear();
                            for(int a=0; a<jArray.length(); a++){
                                JSONObject jObj = jArray.getJSONObject(a);

                                String member_id = jObj.getString("member_id");
                                String member_chatting_with = jObj.getString("member_chatting_with");
                                String member_name = jObj.getString("member_name");
                                String chat_message = jObj.getString("chat_message");
                                String message_date = jObj.getString("message_date");
                                String member_profile_photo = jObj.getString("member_profile_photo");
                                // The constructor takes the profile photo before the message date,
                                // an order that differs from the order the keys are read in.
                                chatAdapter.add(new ChatSummeryItem(member_id, member_chatting_with, member_name, chat_message, member_profile_photo, message_date));
                            }
                        }else{
                            Toast.makeText(activity, "No chatting to show", Toast.LENGTH_LONG).show();
                            startNewFragment.popBack("", 0);
                        }
                    }else{
                        // A result other than true is treated the same as an empty list.
                        Toast.makeText(activity, "No chatting to show", Toast.LENGTH_LONG).show();
                        startNewFragment.popBack("", 0);
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    // Parse failures show a generic message; rows added before the failure stay in
                    // the list.
                    Toast.makeText(activity, "Something is wrong, we will fix it soon...", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(activity, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

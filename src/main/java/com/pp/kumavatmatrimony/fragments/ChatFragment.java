/*
 * Shows the conversation between the signed-in member, whose id comes from DBHelper, and the
 * member named in the fragment arguments, and lets the user send new messages. The full history is
 * fetched once in onCreateView and then every six seconds by a background thread started in
 * onResume. Each fetch runs GetAllChattings_Async, which clears chatAdapter and refills it from
 * the server. The running flag decides when polling stops: it is set true in onStart and onResume
 * and false in onPause, onStop and onDestroy, and the pollThread reference works with it. Sending
 * posts the text through SendChat_Async and appends the server's echoed message to the same
 * adapter.
 */
package com.pp.kumavatmatrimony.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.adapters.ChatAdapter;
import com.pp.kumavatmatrimony.data_modules.ChatItem;
import com.pp.kumavatmatrimony.utilities.Config;
import com.pp.kumavatmatrimony.utilities.ConnectionDetector;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.JSONParser;
import com.pp.kumavatmatrimony.utilities.StartNewFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment implements View.OnClickListener,Runnable{
    StartNewFragment host;
    Activity activity;
    JSONParser jsonParser=new JSONParser();
    ImageView sendButton;
    ListView chatList;
    EditText messageInput;
    /**
     * Backs chatAdapter; after creation the fragment changes it only through the adapter's clear
     * and add calls.
     */
    ArrayList chatItems=new ArrayList();
    String memberId;
    ChatAdapter chatAdapter;
    DBHelper dbHelper;
    ConnectionDetector connectionDetector;
    AsyncTask<String, Void, String> chatLoadTask,sendTask;
    boolean running=false;
    /**
     * volatile so that the loop in run, on the poll thread, sees the newer thread that onResume
     * assigns and exits.
     */
    volatile Thread pollThread;
    @Override
    public void onClick(View view) {
        if(view==sendButton){
            String message=messageInput.getText().toString();
            if(message.trim().length()>0){
                if(connectionDetector.isConnectingToInternet()){
                    sendTask=new SendChat_Async();
                    sendTask.execute(message);
                }
                else{
                    Toast.makeText(activity,"Please check your internet connection",Toast.LENGTH_SHORT).show();

                }
            }
            else{
                messageInput.setError("Enter message");
                messageInput.requestFocus();
            }

        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        activity=getActivity();
        host=(StartNewFragment)activity;
        chatList=(ListView)rootView.findViewById(R.id.lvChat);
        messageInput=(EditText)rootView.findViewById(R.id.etChat);
        sendButton=(ImageView)rootView.findViewById(R.id.ivSend);
        chatAdapter=new ChatAdapter(activity,chatItems);
        chatList.setAdapter(chatAdapter);
        Bundle bundle=getArguments();
        // The fragment must be created with arguments holding member_id and member_name.
        memberId=bundle.getString("member_id");
        // Concatenating an empty string turns a missing name into the text null instead of passing
        // a null title.
        String memberName=bundle.getString("member_name");
        host.setActionBarTitle(memberName+"");
        connectionDetector=new ConnectionDetector(activity);
        dbHelper=new DBHelper(activity);
        // Loads the history once here. onResume then starts a poll thread whose first pass also
        // loads at once, so two loads can be in flight together when the screen opens.
        if(connectionDetector.isConnectingToInternet()) {
            String url=Config.get_url+"action=get_all_chattings&my_id="+dbHelper.getId()+"&member_id="+memberId;
            chatLoadTask=new GetAllChattings_Async();
            chatLoadTask.execute(url);
        }
        else{
            Toast.makeText(activity,"Please check your internet connection",Toast.LENGTH_SHORT).show();
            host.popBack("",0);
        }
        sendButton.setOnClickListener(this);
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        running=false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // If the fragment resumes within that sleep, running becomes true again, but the old thread
        // then stops because it is no longer the poll thread.
        running=false;
    }

    @Override
    public void onResume() {
        super.onResume();
        running=true;
        // Every resume starts a new polling thread, which replaces the one before.
        pollThread=new Thread(this);
        pollThread.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        running=true;
    }

    @Override
    public void onStop() {
        super.onStop();
        running=false;
    }

    @Override
    public void run() {
        // The condition is checked once per pass, so after a pause the thread still finishes its
        // current sleep. For example, if paused 2 seconds into the 6-second sleep, it wakes 4
        // seconds later, sees running false and exits without another request.
        while(running && Thread.currentThread()==pollThread){
            if(connectionDetector.isConnectingToInternet()) {
                String url=Config.get_url+"action=get_all_chattings&my_id="+dbHelper.getId()+"&member_id="+memberId;
                chatLoadTask=new GetAllChattings_Async();
                // Each pass creates a new task and overwrites chatLoadTask, so the field refers
                // only to the newest fetch.
                chatLoadTask.execute(url);
            }
            else{
                // Toasts and fragment changes belong on the UI thread; by the time this runs the
                // fragment may have left already (onCreateView pops it when offline).
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(running){
                            Toast.makeText(activity,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                            host.popBack("",0);
                        }
                    }
                });
            }
            try {
                // Six seconds pass between fetches; an interrupt only ends the current sleep
                // early, and the loop carries on.
                Thread.sleep(6000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the whole conversation and replaces the adapter's contents with it.
     */
    class GetAllChattings_Async extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            if(output!=null && output.trim().length()>0){
                try{
                    JSONObject parentObj=new JSONObject(output);
                    String result=parentObj.getString("result");
                    // Any result other than "true" leaves the current list as it is.
                    if(result.equals("true")){
                        JSONArray dataArray=parentObj.getJSONArray("data");
                        // The adapter is cleared before parsing, so a JSONException part way
                        // through leaves only the messages added before it.
                        chatAdapter.clear();
                        // Items are added from the last array element to the first, so the list
                        // shows them in reverse of the server's order; with three messages the
                        // indices run 2, 1, 0.
                        for(int i=(dataArray.length()-1);i>=0;i--){
                            JSONObject dataObject=dataArray.getJSONObject(i);
                            String messageId,messageMemberId,chatMessage,messageDate,messageForId;

                            messageId=dataObject.getString("chat_id");
                            messageMemberId=dataObject.getString("member_id");
                            messageForId=dataObject.getString("member_chatting_with");
                            chatMessage=dataObject.getString("chat_message");
                            messageDate=dataObject.getString("message_date");
                            ChatItem chatItem=new ChatItem(messageId,messageMemberId,messageForId,chatMessage,messageDate);
                            chatAdapter.add(chatItem);
                        }

                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
            else{
                Toast.makeText(activity,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Posts one message and, on success, shows it without waiting for the next poll.
     */
    class SendChat_Async extends AsyncTask<String,Void,String>{



        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("action", "send_chat");
            // The +"" turns a null id into the text null instead of a null map value.
            postDataParams.put("my_id",dbHelper.getId()+"");
            postDataParams.put("member_id",memberId+"");
            postDataParams.put("chat_message",strings[0]+"");
            return jsonParser.doPostRequest(Config.post_url,postDataParams);
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            if(output!=null && output.trim().length()>0){
                try{
                    JSONObject parentObj=new JSONObject(output);
                    String result=parentObj.getString("result");
                    if(result.equals("true")){
                        Toast.makeText(activity,"You message is successfully sent",Toast.LENGTH_SHORT).show();
                        String messageId=parentObj.getString("message_id");
                        String chatMessage=parentObj.getString("chat_message");
                        String messageDate=parentObj.getString("message_date");
                        // The local item uses the signed-in id as sender and memberId as
                        // recipient; the next poll replaces it with the server's copy when it
                        // clears the adapter.
                        chatAdapter.add(new ChatItem(messageId,dbHelper.getId(),memberId,chatMessage,messageDate));
                        // The input is cleared only on success, so a failed message stays in the
                        // box to be sent again.
                        messageInput.setText("");
                        chatAdapter.notifyDataSetChanged();
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(activity,"Something is wrong, we will fix it soon...",Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(activity,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
        }
    }
}

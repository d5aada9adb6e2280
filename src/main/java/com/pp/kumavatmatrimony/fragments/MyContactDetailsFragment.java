/*
 * Shows the user's mobile number and email from the local profile read through DBHelper, and opens
 * EditContactDetailsActivity when the contact details label is tapped. When that activity returns,
 * onActivityResult reads the profile again and refreshes both fields.
 */
package com.pp.kumavatmatrimony.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pp.kumavatmatrimony.EditContactDetailsActivity;
import com.pp.kumavatmatrimony.R;
import com.pp.kumavatmatrimony.utilities.DBHelper;
import com.pp.kumavatmatrimony.utilities.StartNewFragment;

public class MyContactDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * contactDetailsText is the tappable label; the other two display the stored values.
     */
    TextView contactDetailsText, mobileText, emailText;

    Activity activity;
    DBHelper dbHelper;

    StartNewFragment startNewFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code, so the fields are reread even when editing was
        // abandoned.
        dbHelper = new DBHelper(activity);
        Cursor cursor = dbHelper.getProfile();
        // With no profile row, moveToFirst returns false and the fields keep their previous text.
        if(cursor.moveToFirst()){
            String member_mobile = cursor.getString(cursor.getColumnIndex("member_mobile"));
            String member_email = cursor.getString(cursor.getColumnIndex("member_email"));

            // A null column value is shown as the text "null", because ""+ turns null into that
            // text.
            mobileText.setText(""+member_mobile);
            emailText.setText(""+member_email);
        }
        // The cursor is closed in both branches, after the values have been copied out.
        cursor.close();
    }

    @Override
    public void onClick(View view) {
        if(view == contactDetailsText){
            Intent intent = new Intent(activity, EditContactDetailsActivity.class);
            // Started for a result with code 100, so returning from the editor triggers
            // onActivityResult.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_contact_details, container, false);

        activity = getActivity();
        startNewFragment = (StartNewFragment)getActivity();
        startNewFragment.setActionBarTitle("My Contact Details");

        contactDetailsText = (TextView)view.findViewById(R.id.tvContactDetails);
        mobileText = (TextView)view.findViewById(R.id.tvMemberMobile);
        emailText = (TextView)view.findViewById(R.id.tvMemberEmail);

        dbHelper = new DBHelper(activity);
        // Same profile read as in onActivityResult; the first row of the cursor fills the two
        // fields.
        Cursor cursor = dbHelper.getProfile();
        if(cursor.moveToFirst()){
            String member_mobile = cursor.getString(cursor.getColumnIndex("member_mobile"));
            String member_email = cursor.getString(cursor.getColumnIndex("member_email"));

            mobileText.setText(""+member_mobile);
            emailText.setText(""+member_email);
        }
        cursor.close();

        // The fragment itself is the listener; onClick reacts only to this label.
        contactDetailsText.setOnClickListener(this);

        return view;
    }
}

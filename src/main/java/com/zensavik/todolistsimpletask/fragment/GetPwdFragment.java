/*
 * Shows a full-screen password prompt as a dialog and reports the outcome to the host activity,
 * which must implement DialogResultInterface. onCreateDialog builds the bare, untitled window and
 * onCreateView fills it with the layout and wires the listeners. The login button stays disabled
 * until the typed password is longer than GlobalData.Min_Len. A click checks it with
 * SettingPrefrences.checkPassword and counts wrong tries in attemp. Success reports true and
 * dismisses; cancel reports false and dismisses.
 */
package com.zensavik.todolistsimpletask.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zensavik.todolistsimpletask.R;
import com.zensavik.todolistsimpletask.custom.DialogResultInterface;
import com.zensavik.todolistsimpletask.utility.GlobalData;
import com.zensavik.todolistsimpletask.utility.SettingPrefrences;

public class GetPwdFragment extends DialogFragment {
    /**
     * Wrong-password count for this dialog instance; it only grows, and once it reaches 2 the
     * login click stops checking passwords.
     */
    int attemp = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // creating the fullscreen dialog
        final Dialog dialog = new Dialog(getActivity());
        // The title bar is removed before the content is set, because requestWindowFeature must
        // come before setContentView or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.white)));
        // The window size is forced to match its parent after the content is set, so the dialog
        // covers the whole screen instead of wrapping its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The keyboard pans the window rather than resizing it, keeping the full-screen layout
        // intact.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_get_pwd, container, false);
        TextView positiveAction = (TextView) view.findViewById(R.id.btn_login);
        final TextView negAction = (TextView) view.findViewById(R.id.btn_cancel);
        // Disabled until the password watcher below sees enough characters.
        positiveAction.setEnabled(false);
        final EditText ed_pwd = (EditText) view.findViewById(R.id.ed_pwd);
        final EditText ed_email = (EditText) view.findViewById(R.id.ed_email);
        final ImageView img_visible = (ImageView) view.findViewById(R.id.img_visible);
        final TextView txtForget = (TextView) view.findViewById(R.id.txt_forget);
        // A null key listener makes the email field read-only; it only displays the address saved
        // under user_mail in MyPref, or an empty string if none is saved.
        ed_email.setKeyListener(null);
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                "MyPref", Context.MODE_PRIVATE);
        ed_email.setText(sharedPreferences.getString("user_mail", ""));
        ed_pwd.requestFocus();
        // The tag holds the toggle state, visible or invisible, and is read back on each click.
        img_visible.setTag("invisible");
        img_visible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (img_visible.getTag().toString().equals("invisible")) {
                    img_visible.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                    img_visible.setTag("visible");
                    ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Changing the input type resets the cursor, so it is moved back to the end of
                    // the text.
                    ed_pwd.setSelection(ed_pwd.getText().length());
                } else {
                    img_visible.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray));
                    img_visible.setTag("invisible");
                    ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ed_pwd.setSelection(ed_pwd.getText().length());
                }
            }
        });

        ed_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a length strictly greater than Min_Len enables login; a password of exactly
                // Min_Len characters keeps the button disabled and gray.
                if (s.length() <= GlobalData.Min_Len) {
                    positiveAction.setEnabled(false);
                    positiveAction.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                } else {
                    positiveAction.setEnabled(true);
                    positiveAction.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        positiveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast assumes the host activity implements DialogResultInterface; any other
                // host throws ClassCastException here.
                DialogResultInterface resultInterface = (DialogResultInterface) getActivity();
                // After two wrong tries, for example when clicks one and two fail, the third click
                // skips the check, shows the max-attempt toast and reports false while the dialog
                // stays open.
                if (attemp == 2) {
                    Toast.makeText(getActivity(), getString(R.string.max_attemp), Toast.LENGTH_SHORT).show();
                    resultInterface.onFinishEditDialog(false);
                } else if (!new SettingPrefrences(getActivity()).checkPassword(ed_pwd.getText().toString())) {
                    attemp++;
                    Toast.makeText(getActivity(), getString(R.string.pwd_no_match), Toast.LENGTH_SHORT).show();
                } else {
                    resultInterface.onFinishEditDialog(true);
                    getDialog().dismiss();
                }
            }
        });

        negAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogResultInterface resultInterface = (DialogResultInterface) getActivity();
                resultInterface.onFinishEditDialog(false);
                getDialog().dismiss();
            }
        });
        return view;
    }

}

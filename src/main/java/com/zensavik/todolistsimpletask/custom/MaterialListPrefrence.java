/*
 * A ListPreference that shows its choices in a MaterialDialog single-choice list instead of the
 * platform dialog. The entry matching the current value is preselected. Tapping an entry closes
 * the dialog at once and stores that entry's value if the change listener accepts it. Optional
 * text from setContent is shown above the list.
 */
package com.zensavik.todolistsimpletask.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zensavik.todolistsimpletask.R;

public class MaterialListPrefrence extends ListPreference {
    private Context context;
    private MaterialDialog.Builder mBuilder;
    /**
     * Extra dialog text, empty when none. setContent must run before the dialog opens to take
     * effect.
     */
    private String content;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaterialListPrefrence(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        content = "";
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaterialListPrefrence(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        content = "";
    }

    public MaterialListPrefrence(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        content = "";
    }

    public MaterialListPrefrence(Context context) {
        super(context);
        this.context = context;
        content = "";
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    protected void showDialog(Bundle state) {
        mBuilder = new MaterialDialog.Builder(context);

        mBuilder.title(getTitle());
        mBuilder.icon(getDialogIcon());
        mBuilder.titleColor(ContextCompat.getColor(context, R.color.colorPrimary));
        mBuilder.negativeColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // No positive button: a tap on an entry commits the choice, and only the negative button
        // closes without choosing.
        mBuilder.positiveText(null);
        mBuilder.negativeText(getNegativeButtonText());
        mBuilder.items(getEntries());

        if (content.length() > 0) {
            mBuilder.contentColor(Color.BLACK);
            mBuilder.content(content);
        }
        CharSequence[] CS_ARRAY = getEntryValues();
        int mPosition;
        // Finds the index of the current value. With entry values {"a","b","c"} and value "b", the
        // loop stops at 1. If nothing matches, it ends at the array length.
        for (mPosition = 0; mPosition < CS_ARRAY.length; mPosition++) {
            if (CS_ARRAY[mPosition].equals(getValue()))
                break;
        }
        mBuilder.itemsCallbackSingleChoice(mPosition, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int i, CharSequence text) {

                // Tells the base preference that the positive button was pressed before the value
                // is applied below.
                onClick(null, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
                if (i >= 0 && getEntryValues() != null) {
                    String selectedValue = getEntryValues()[i].toString();
                    // The value is saved only if callChangeListener accepts it, so a listener can
                    // veto the change.
                    if (callChangeListener(selectedValue)) {
                        setValue(selectedValue);
                    }
                }
                return true;
            }
        });

        // A custom dialog view takes precedence. Without one, the preference's dialog message is
        // set as content, unless setContent gave a text.
        View contentView = onCreateDialogView();

        if (contentView != null) {
            onBindDialogView(contentView);
            mBuilder.customView(contentView, true);
        } else if (content.length() == 0) {
            mBuilder.content(getDialogMessage());
        }

        mBuilder.show();
    }
}

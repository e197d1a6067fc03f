/*
 * Extends Spinner so that choosing the current position again still reaches the item-selected
 * listener. Both setSelection overloads compare the position before delegating to Spinner, which
 * only notifies on a change, and report a repeat themselves.
 */
package com.zensavik.todolistsimpletask.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that also reports choosing the item that is already selected, so picking "other"
 * again opens its dialog again.
 */
public class SpinnerTrigger extends Spinner {

    public SpinnerTrigger(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        // Read before super runs, since afterwards the position would always match.
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position);
        if (same) {
            report_selection(position);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (same) {
            report_selection(position);
        }
    }

    /**
     * Calls the listener directly with the selected view and id; without a listener it does
     * nothing.
     */
    private void report_selection(int position) {
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null) {
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}

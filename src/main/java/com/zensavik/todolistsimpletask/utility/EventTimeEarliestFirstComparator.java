/*
 * Sorts events earliest time first, or by ascending id when the flag set at construction says to
 * ignore dates. Ids 3 and 8 give -5, so id 3 comes first.
 */
package com.zensavik.todolistsimpletask.utility;

import com.zensavik.todolistsimpletask.bean.MyEvent;

import java.util.Comparator;

public class EventTimeEarliestFirstComparator implements Comparator<MyEvent> {

    boolean isNoDate;

    public EventTimeEarliestFirstComparator(boolean isNoDate) {
        this.isNoDate = isNoDate;
    }

    @Override
    public int compare(MyEvent lhs, MyEvent rhs) {
        return isNoDate ? (int) (lhs.getId() - rhs.getId()) : Long.compare(lhs.getTime(), rhs.getTime());
    }
}

/*
 * Mirrors the earliest-first order: latest time first, or descending id when the flag set at
 * construction says to ignore dates. Swapped operands reverse the result: times 100 and 200 put
 * 200 first.
 */
package com.zensavik.todolistsimpletask.utility;

import com.zensavik.todolistsimpletask.bean.MyEvent;

import java.util.Comparator;

public class EventTimeLatestFirstComparator implements Comparator<MyEvent> {

    boolean isNoDate;

    public EventTimeLatestFirstComparator(boolean isNoDate) {
        this.isNoDate = isNoDate;
    }

    @Override
    public int compare(MyEvent lhs, MyEvent rhs) {
        return isNoDate ? (int) (rhs.getId() - lhs.getId()) : Long.compare(rhs.getTime(), lhs.getTime());
    }
}

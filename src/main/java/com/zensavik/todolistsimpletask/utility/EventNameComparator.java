/*
 * Orders events alphabetically by title with String.compareTo, which is case-sensitive, so
 * uppercase letters sort before lowercase ones.
 */
package com.zensavik.todolistsimpletask.utility;

import com.zensavik.todolistsimpletask.bean.MyEvent;

import java.util.Comparator;

public class EventNameComparator implements Comparator<MyEvent> {
    @Override
    public int compare(MyEvent lhs, MyEvent rhs) {
        return lhs.getTitle().compareTo(rhs.getTitle());
    }
}

/*
 * Base type for list rows, which getItemType tags as header or event.
 */
package com.zensavik.todolistsimpletask.bean;

public abstract class ListItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_EVENT = 1;

    public abstract  int getItemType();
}

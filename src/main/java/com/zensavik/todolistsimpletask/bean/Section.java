package com.zensavik.todolistsimpletask.bean;

/**
 * A date section header (overdue, today, ... no date). DatabaseHandler keys its section map by
 * the Section object itself, and counts the events filed under it.
 */
public class Section extends ListItem {
    private String title;
    private int type, position, child_count;

    public Section(String title, int type, int position, int child_count) {
        this.title = title;
        this.type = type;
        this.position = position;
        this.child_count = child_count;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChild_count() {
        return child_count;
    }

    public void increase_child_count() {
        child_count++;
    }

    @Override
    public int getItemType() {
        return TYPE_HEADER;
    }
}

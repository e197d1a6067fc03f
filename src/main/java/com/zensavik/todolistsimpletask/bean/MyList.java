/*
 * Mutable row model for task lists, holding an id, a title, an image, a type code, and a total and
 * an overdue count, each read and written through plain accessors with no checks.
 */
package com.zensavik.todolistsimpletask.bean;

/**
 * A task list row. Type 0 is the all-lists row, 1 a user list, 2 the finished list and 3 the
 * new-list entry.
 */
public class MyList {
    /**
     * All three start at zero. overdue_count changes only through its setter, so a row built with
     * the three-argument constructor reports no overdue tasks until it is set.
     */
    private long id, count, overdue_count;
    private String title, image;
    private int type;

    public MyList() {
    }

    /**
     * Builds a row with only title, type and count; id stays zero and image stays null until their
     * setters are called.
     */
    public MyList(String title, int type, long count) {
        this.title = title;
        this.type = type;
        this.count = count;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getOverdue_count() {
        return overdue_count;
    }

    public void setOverdue_count(long overdue_count) {
        this.overdue_count = overdue_count;
    }
}

/*
 * Holds one repeat option: a display title, a time value and an id, all plain fields behind
 * accessors.
 */
package com.zensavik.todolistsimpletask.bean;

/**
 * A repeat choice: its title and the repeat_time value stored with it.
 */
public class Repeat {
    private long id, time;
    private String title;

    public Repeat() {
    }

    /**
     * Leaves id at zero, so a stored option needs setId after construction.
     */
    public Repeat(String title, long time) {
        this.title = title;
        this.time = time;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

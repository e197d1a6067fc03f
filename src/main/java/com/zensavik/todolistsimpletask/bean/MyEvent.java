/*
 * Holds one event's data, including title, time, owning task id, repeat flags and display fields,
 * as a list row of type TYPE_EVENT. It can pass between Android components as a Parcelable. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, so adding or
 * reordering a field means changing both together.
 */
package com.zensavik.todolistsimpletask.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MyEvent extends ListItem implements Parcelable {
    private long id, time, repeat_id;
    private long task_id;
    private long batch_no;
    private String title;
    private boolean isRepeat;
    /**
     * isTime and isRepeatOther are plain ints and travel through the parcel as ints, not as
     * booleans.
     */
    private int type, isTime, isRepeatOther, section_type;
    private String disp_date;

    public int getSection_type() {
        return section_type;
    }

    public void setSection_type(int section_type) {
        this.section_type = section_type;
    }

    public long getBatch_no() {
        return batch_no;
    }

    public void setBatch_no(long batch_no) {
        this.batch_no = batch_no;
    }

    public String getDisp_date() {
        return disp_date;
    }

    public void setDisp_date(String disp_date) {
        this.disp_date = disp_date;
    }

    public int getIsRepeatOther() {
        return isRepeatOther;
    }

    public void setIsRepeatOther(int isRepeatOther) {
        this.isRepeatOther = isRepeatOther;
    }

    public int getIsTime() {
        return isTime;
    }

    public void setIsTime(int time) {
        isTime = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRepeat(boolean repeat) {
        isRepeat = repeat;
    }

    public boolean isRepeat() {
        return isRepeat;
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

    public long getRepeat_id() {
        return repeat_id;
    }

    public void setRepeat_id(long repeat_id) {
        this.repeat_id = repeat_id;
    }

    public long getTask_id() {
        return task_id;
    }

    public void setTask_id(long task_id) {
        this.task_id = task_id;
    }

    /**
     * An event built here starts with time -1, while one read from a Parcel keeps whatever time
     * was written.
     */
    public MyEvent() {
        time = -1;
    }

    /**
     * Each read must match writeToParcel's order and type one for one. A mismatch shifts every
     * field that follows.
     */
    protected MyEvent(Parcel in) {
        id = in.readLong();
        title = in.readString();
        time = in.readLong();
        repeat_id = in.readLong();
        task_id = in.readLong();
        // isRepeat travels as a single byte: 1 for true and 0 for false.
        isRepeat = in.readByte() != 0;
        type = in.readInt();
        isTime = in.readInt();
        isRepeatOther = in.readInt();
        disp_date = in.readString();
        batch_no = in.readLong();
        section_type = in.readInt();
    }

    /**
     * Android uses this to rebuild MyEvent objects and arrays from a Parcel.
     */
    public static final Creator<MyEvent> CREATOR = new Creator<MyEvent>() {
        @Override
        public MyEvent createFromParcel(Parcel in) {
            return new MyEvent(in);
        }

        @Override
        public MyEvent[] newArray(int size) {
            return new MyEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeLong(time);
        parcel.writeLong(repeat_id);
        parcel.writeLong(task_id);
        parcel.writeByte((byte) (isRepeat ? 1 : 0));
        parcel.writeInt(type);
        parcel.writeInt(isTime);
        parcel.writeInt(isRepeatOther);
        parcel.writeString(disp_date);
        parcel.writeLong(batch_no);
        parcel.writeInt(section_type);
    }

    /**
     * Always TYPE_EVENT, so code handling ListItem can tell these rows apart from headers.
     */
    @Override
    public int getItemType() {
        return TYPE_EVENT;
    }
}

/*
 * Holds one system message with its read flag, delete flag and UI expand state. After construction
 * only the read flag, delete flag and expand state can change.
 */
package com.solrorel.live.yese.mine.data;

public class MineSysInfoData {

    private String notes;
    private int misRead;
    private String title;
    private final long id;
    private boolean isExpand;

    private int mIsDelete;

    /**
     * isDelete is unboxed into an int, so it must not be null. isExpand always starts false.
     */
    public MineSysInfoData(int isRead, long id, String title, String des,Integer isDelete) {
        this.misRead = isRead;
        this.id = id;
        this.title = title;
        this.notes = des;
        this.mIsDelete = isDelete;
        isExpand = false;
    }

    public long getId() {
        return id;
    }

    public int getIsDelete() {
        return mIsDelete;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public int isRead() {
        return misRead;
    }

    /**
     * Marks the message read by setting the flag to 1. isRead returns the raw int.
     */
    public void hasReadYet() {
        this.misRead = 1;
    }

    public String getInfoTitle() {
        return title;
    }

    public String getNotes() {
        return notes;
    }
    
    public void setIsDelete(int delete){
    	this.mIsDelete = delete;
    }

    @Override
    public String toString() {
        return "{\"title\":\"" + title + "\",\"notes\":\"" + notes + "\",\"id\":" + id + ",\"misRead\":" + misRead+",\"mIsDelete\":"+mIsDelete+"}";
    }
}

/*
 * Carries one app update offer: text to show, download URL, package name, numeric and display
 * versions, and a flag. There are no setters, so an instance is fixed once built; the
 * constructor's argument order must match its parameter list, because five of the values are
 * Strings and a swap would compile silently.
 */
package com.solrorel.live.yese.dataManager;

public class UpdateData {
    private String description;
    private String downloadUrl;
    private int flag;
    private String pname;
    private String title;
    private int verCode;
    private String verName;

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getFlag() {
        return flag;
    }

    public String getPname() {
        return pname;
    }

    public String getTitle() {
        return title;
    }

    public int getVerCode() {
        return verCode;
    }

    public String getVerName() {
        return verName;
    }

    public UpdateData(String description, String downloadUrl, int flag, String pname,
                      String title, int verCode, String verName){
        this.description = description;
        this.downloadUrl = downloadUrl;
        this.pname = pname;
        this.title = title;
        this.verCode = verCode;
        this.verName = verName;
        this.flag = flag;
    }
}

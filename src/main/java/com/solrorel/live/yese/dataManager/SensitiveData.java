/*
 * Pairs a version number with a file URL; there are no setters, so both values are fixed at
 * construction.
 */
package com.solrorel.live.yese.dataManager;

public class SensitiveData {
    private int version;
    private String fileUrl;
    public SensitiveData(int version, String url){
        this.version = version;
        this.fileUrl = url;
    }

    public int getVersion(){
        return version;
    }

    public String getFileUrl(){
        return fileUrl;
    }

}

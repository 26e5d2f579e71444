/*
 * Holds an int index fixed at construction, readable but not changeable.
 */
package com.solrorel.live.yese.dataManager;

public class IndexData {
    private int mDataIndex;


    public IndexData(int dataIndex) {
        mDataIndex = dataIndex;
    }

    public int getDataIndex() {
        return mDataIndex;
    }
}

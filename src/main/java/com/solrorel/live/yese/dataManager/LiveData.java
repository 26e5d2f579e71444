/*
 * Abstract base for data items that keeps a fixed type code and forwards a view's click to the
 * subclass's onClick, passing the clicked view's context.
 */
package com.solrorel.live.yese.dataManager;

import android.content.Context;
import android.view.View;

public abstract class LiveData implements ISerialityData {
    private int mDataType;

    public LiveData(int dataType) {
        mDataType = dataType;
    }

    /**
     * Each call replaces any click listener already on the view.
     */
    public void setDataClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveData.this.onClick(v.getContext());
            }
        });
    }

    @Override
    public int getDataType() {
        return mDataType;
    }

    public abstract void onClick(Context context);
}

/*
 * Serializable holder for a named record's counter, start and end times, and three text fields.
 */
package com.ixvirex.sdk.analytics;

import java.io.Serializable;

class RecordData implements Serializable {
    public int count = 0;

    public long startTime;
    public long endTime;

    public String name = "";
    public String value = "";
    public String extra = "";
}

/*
 * Carries two integer settings, a mid-roll start time and a linear skip time, each starting at -1
 * until a setter assigns another value. The fields are volatile, so a value written on one thread
 * is visible to readers on other threads. equals and hashCode use both ints.
 */
package com.garvevo.mobilesdk.publisher.vast.model;

import java.io.Serializable;

public class GarvevoExtension implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both fields start at this -1 value, which sets an unassigned time apart from an assigned one
     * such as 0.
     */
    public final static int MID_ROLL_START_TIME_DEFAULT_VALUE = -1;

    public final static int LINEAR_SKIP_TIME_DEFAULT_VALUE = -1;

    private volatile int midRollStartTime = MID_ROLL_START_TIME_DEFAULT_VALUE;

    private volatile int linearSkipTime = LINEAR_SKIP_TIME_DEFAULT_VALUE;

    public int getMidRollStartTime() {
        return midRollStartTime;
    }

    public void setMidRollStartTime(int midRollStartTime) {
        this.midRollStartTime = midRollStartTime;
    }

    public void setLinearSkipTime(int linearSkipTime) {
        this.linearSkipTime = linearSkipTime;
    }

    public int getLinearSkipTime() {
        return linearSkipTime;
    }

    @Override
    public String toString() {
        return "GarvevoExtension [midRollStartTime=" + midRollStartTime + ", linearSkipTime=" + linearSkipTime
                + ", midRollStartTime=" + midRollStartTime + ", linearSkipTime=" + linearSkipTime + "]";
    }

    @Override
    public boolean equals(Object o) {
        boolean out = true;
        if (this == o){
            out = true;
        }else if (o == null || getClass() != o.getClass()){
            out=  false;
        }else {
            GarvevoExtension that = (GarvevoExtension) o;
            if(midRollStartTime != that.midRollStartTime ){ out = false;}
            else if (linearSkipTime != that.linearSkipTime ){out = false;}
        }
        return out;
    }

    @Override
    public int hashCode() {
        // The hash is 31*midRollStartTime + linearSkipTime. With both at the default -1 it is
        // 31*(-1) + (-1) = -32.
        int result = midRollStartTime;
        result = 31 * result + (linearSkipTime );
        return result;
    }
}

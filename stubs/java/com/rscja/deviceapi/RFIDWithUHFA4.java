/*
 * Stand-in for the reader vendor's SDK (com.rscja.deviceapi): the reader's two gate inputs,
 * whose levels a run sets. Level 0 is an active gate, 1 an idle one.
 */
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.exception.ConfigurationException;

import java.util.Arrays;
import java.util.List;

public class RFIDWithUHFA4 {
    private static final RFIDWithUHFA4 INSTANCE = new RFIDWithUHFA4();

    private final int[] levels = {1, 1};

    public static RFIDWithUHFA4 getInstance() throws ConfigurationException {
        return INSTANCE;
    }

    /** The world: input 0 is gate A, input 1 gate B. */
    public synchronized void setInput(int input, int level) {
        levels[input] = level;
    }

    public List<GPIStateEntity> inputStatus() {
        DeviceIo.pause();
        synchronized (this) {
            return Arrays.asList(new GPIStateEntity(levels[0]), new GPIStateEntity(levels[1]));
        }
    }
}

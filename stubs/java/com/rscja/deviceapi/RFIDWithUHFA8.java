/*
 * Stand-in for the reader vendor's SDK (com.rscja.deviceapi): the UHF reader is a device that
 * can't be had here. It answers from the tags that a run puts in its field.
 */
package com.rscja.deviceapi;

import android.content.Context;
import android.util.Log;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RFIDWithUHFA8 {
    private static final RFIDWithUHFA8 INSTANCE = new RFIDWithUHFA8();

    private final List<UHFTAGInfo> field = new CopyOnWriteArrayList<>();
    private volatile boolean open;
    private volatile boolean inventory;
    private int next;

    public static RFIDWithUHFA8 getInstance() {
        return INSTANCE;
    }

    /** The world: the tags now in the reader's field. */
    public void setTagsInField(UHFTAGInfo... tags) {
        field.clear();
        field.addAll(Arrays.asList(tags));
    }

    public boolean init(Context context) {
        open = true;
        return true;
    }

    public boolean startInventoryTag() {
        inventory = open;
        return inventory;
    }

    public boolean stopInventory() {
        inventory = false;
        return open;
    }

    /** While inventory runs, hands out the tags in the field in turn, repeats included. */
    public synchronized UHFTAGInfo readTagFromBuffer() {
        DeviceIo.pause();
        if (!inventory || field.isEmpty()) {
            return null;
        }
        return field.get(next++ % field.size());
    }

    public void buzzer() {
        Log.d("RFIDWithUHFA8", "beep");
    }

    public boolean free() {
        inventory = false;
        open = false;
        return true;
    }
}

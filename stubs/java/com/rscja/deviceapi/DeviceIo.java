/*
 * Part of the stand-in for the reader vendor's SDK: the time one exchange with the device takes.
 */
package com.rscja.deviceapi;

final class DeviceIo {
    private DeviceIo() {
    }

    static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

/*
 * Stand-in for the reader vendor's SDK (com.rscja.deviceapi): the level of one gate input.
 */
package com.rscja.deviceapi.entity;

public class GPIStateEntity {
    private final int gpiState;

    public GPIStateEntity(int gpiState) {
        this.gpiState = gpiState;
    }

    public int getGpiState() {
        return gpiState;
    }
}

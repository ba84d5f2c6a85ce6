package com.solrotra.sdk.oversea.na.core.init.entity;

/**
 * Game queue settings under InitData.game_queue_up_config. open_state 1 turns the queue check on;
 * any other value leaves it off.
 */
public class GameQueueUpConfig {

    private int open_state = 0;

    public int getOpen_state() {
        return this.open_state;
    }

    public void setOpen_state(int open_state) {
        this.open_state = open_state;
    }
}

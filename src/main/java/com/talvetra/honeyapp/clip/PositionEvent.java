package com.talvetra.honeyapp.clip;

/**
 * The position is fixed at construction and passed through unchecked.
 */
public class PositionEvent extends BaseEvent {

    private int position;

    public PositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}

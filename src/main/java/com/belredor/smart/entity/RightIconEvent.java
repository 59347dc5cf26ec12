package com.belredor.smart.entity;

/**
 * Title bar right icon tapped, with the tab position it belongs to.
 */
public class RightIconEvent {

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

package com.alletro.view;

/**
 * State of a circle (debugger) session: whether one is active and its kind (token or room circle). None is active
 * until one is entered.
 */
public class DebugSession {
    private static final DebugSession instance = new DebugSession();
    private boolean active;
    private String circleType;
    private boolean tokenCircle;
    private boolean roomCircle;
    private String roomNumber;

    public static DebugSession getInstance() {
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isCircleEnabled() {
        return active;
    }

    public String getCircleType() {
        return circleType;
    }

    public boolean isTokenCircle() {
        return tokenCircle;
    }

    public boolean isRoomCircle() {
        return roomCircle;
    }

    public String getRoomNumber() {
        return roomNumber;
    }
}

/*
 * Buffers pointer events in a pending set of fields and exposes a separate current set to readers.
 * setPosition, moveTo and endDrag write only the pending target, start point and flags.
 * applyTarget then copies them into the current coordinates and flags, so getters, deltas and
 * isDirty see an event only after that call. The frozen flag is set by freeze or the lock methods
 * and cleared by a new press. While it is set, endDrag drops the press without reporting a
 * release.
 */
package unnamed;

import multime.MultiME;

/**
 * Tracks pointer (touch / stylus) state.
 */
public final class PointerState {
    private int prevX;

    /** Latest pointer coordinates. */
    private int curX;
    private boolean dragged;
    private int prevY;

    private int curY;
    private boolean released;

    private boolean pressed;
    private boolean frozen;
    private int targetX;

    private int targetY;
    private int startX;

    private int startY;
    private boolean pendingDragged;

    private boolean pendingPressed;
    private boolean pendingReleased;

    /**
     * Reads the platform property without keeping it, and resets the shared static counter for
     * every new instance.
     */
    public PointerState() {
        System.getProperty("microedition.platform");
        counter = 0;
    }

    /**
     * The previous point becomes the stored start, so after a press at (10, 20) and a move to (15,
     * 26) deltaX and deltaY return 5 and 6.
     */
    public final void applyTarget() {
        curX = targetX;
        curY = targetY;
        prevX = startX;
        prevY = startY;
        dragged = pendingDragged;
        pressed = pendingPressed;
        released = pendingReleased;
    }

    /**
     * Starts a new gesture: start and target both take the press point, and any earlier freeze is
     * cleared.
     */
    public final void setPosition(int x, int y) {
        targetX = startX = x;
        targetY = startY = y;
        pendingPressed = pendingDragged = true;
        pendingReleased = false;
        frozen = false;
    }

    /**
     * Keeps the start point, so deltas after applyTarget stay measured from the press or from the
     * last lock.
     */
    public final void moveTo(int x, int y) {
        targetX = x;
        targetY = y;
        pendingPressed = true;
    }

    /**
     * While frozen the release flag is left as it was, so a locked gesture ends without reporting
     * a release.
     */
    public final void endDrag() {
        if (frozen) {
            pendingPressed = false;
        } else {
            pendingReleased = true;
            pendingPressed = false;
        }
    }

    /** Returns true when any pointer event is pending. */
    public final boolean isDirty() {
        // Reads the flags copied by applyTarget, not the pending ones, so it stays false after an
        // event until that call.
        return (pressed || released || dragged);
    }

    public final void lockX(boolean acquire) {
        // Resets the x reference to the current x, so later deltas count from this point instead
        // of the press.
        prevX = curX;
        startX = curX;
        frozen = true;
    }

    public final void lockY(boolean acquire) {
        prevY = curY;
        startY = curY;
        frozen = true;
    }

    public final int deltaX() {
        return curX - prevX;
    }

    public final int deltaY() {
        return curY - prevY;
    }

    public final boolean consumeDragged() {
        return checkDragged(true);
    }

    /**
     * The value is taken before clearing, so a flushing call still reports the drag once.
     */
    public final boolean checkDragged(boolean flush) {
        boolean result = dragged;
        if (flush) {
            clearDragged();
        }
        return result;
    }

    public final boolean isReleased() {
        return released;
    }

    public final boolean isPressed() {
        return pressed;
    }

    public final int getCurX() {
        return curX;
    }

    public final int getCurY() {
        return curY;
    }

    public final void flushPointer() {
        // Clears every flag, pending and current, but keeps the coordinates and the frozen state.
        released = dragged = pressed = pendingPressed = pendingDragged = pendingReleased = false;
        galaxy.Log.sout("pointer.flush");
    }

    public final void clearDragged() {
        // Clearing the pending copy too stops the next applyTarget from bringing the drag back.
        dragged = pendingDragged = false;
    }

    public final void freeze() {
        frozen = true;
    }

    public final boolean isFrozen() {
        return frozen;
    }

    static {
        MultiME.classLoaded("ir");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ir");
    }

    /**
     * Zeroed by each constructor and by staticSuperCleaningRoutine.
     */
    private static int counter;

    public static void staticSuperCleaningRoutine() {
        counter = 0;
    }
}

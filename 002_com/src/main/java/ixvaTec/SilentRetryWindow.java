package ixvaTec;

/**
 * The window starts when the object is constructed.
 */
class SilentRetryWindow {
    long endOfWindowTime;

    public SilentRetryWindow(int silentWindowSeconds) {
        // For example, 35 gives now + 35000 ms. The multiplication is done in int, so values above
        // 2147483 seconds overflow.
        endOfWindowTime = System.currentTimeMillis()
                + 1000 * silentWindowSeconds;
    }

    /**
     * returns true while the time of the window has not yet elapsed
     **/
    public boolean isSilent() {
        return System.currentTimeMillis() < endOfWindowTime;
    }
}

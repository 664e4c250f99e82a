/*
 * Loads a stored target URL into the owning browser once, after a delay counted from the first
 * hasChanges call; pause and resume control the timer through the sign of startTime.
 */
package unnamed;

import multime.MultiME;

public final class AutoRefreshTask extends Widget {

    private String refreshTarget;
    private long startTime;
    private long intervalMs;

    static {
		MultiME.classLoaded("ix");
    }

    
    public AutoRefreshTask(Browser browser, String targetUrl, int delaySeconds) {
    	super( browser );
        refreshTarget = targetUrl;
        // Seconds become milliseconds, e.g. 5 becomes 5000.
        intervalMs = delaySeconds * 1000;
    }

    public final boolean hasChanges() {
        // a negative start time means paused
        if (startTime >= 0L) {
            if (startTime == 0L) {
                startTime = System.currentTimeMillis();
            }

            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed >= intervalMs && refreshTarget != null) {
                galaxy.Log.sout("do refresh");
                owner.load(refreshTarget, false);
                // Clearing the target makes the load happen only once.
                refreshTarget = null;
            }
        }

        return false;
    }

    public final void pause() {
        startTime = -1L;
        galaxy.Log.sout("pause");
    }

    public final void resume() {
        // Zero makes the next hasChanges call stamp a new start, so the full interval runs again.
        startTime = 0L;
        galaxy.Log.sout("resume");
    }
	
	public static void staticClinitSuperClone()	{
		MultiME.classLoaded( "ix" );
		
	}
	
	public static void staticSuperCleaningRoutine(){
		
	}

 
}

/*
 * Delayed navigation: the first poll of checkRefresh starts the count, and once the delay has
 * passed the owner is sent to the pending URL once. A startTime of 0 means not started, and a
 * negative value means paused.
 */
package unnamed;

import galaxy.Log2;

import multime.MultiME;

/*
 * Таймер отложенного обновления
 */

public final class RefreshTimer extends Widget3 {
	private long startTime;
	private String pendingUrl;
	private long intervalMillis;

	static {
		MultiME.classLoaded("is");
	}

	public RefreshTimer(Popup owner, String pendingUrl, int delaySeconds) {
		super(owner);

		this.pendingUrl = pendingUrl;
		// Converts seconds to milliseconds: a delay of 5 gives 5000.
		this.intervalMillis = delaySeconds * 1000;
	}

	public boolean checkRefresh() {
		if (this.startTime < 0L) {
			return false;
		}
		
		if (this.startTime == 0L) {
			this.startTime = System.currentTimeMillis();
		}
		
		// The URL is cleared after navigating, so later calls do nothing. The method returns false
		// in every case.
		if (System.currentTimeMillis() - this.startTime >= this.intervalMillis && this.pendingUrl != null) {
			Log2.sout("do refresh");
			this.owner.navigate(this.pendingUrl, false);
			this.pendingUrl = null;
		}

		return false;
	}

	public void pause() {
		this.startTime = -1L;
		Log2.sout("pause");
	}

	public void resume() {
		// Resuming restarts the full interval from the next check.
		this.startTime = 0L;
		Log2.sout("resume");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("is");
	}

	public static void staticSuperCleaningRoutine() {}	
	
}

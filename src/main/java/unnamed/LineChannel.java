/*
 * Line-based text messaging over a LineCodec connection, run as a polling thread. connect must be
 * called first, because it creates the inbox and outbox and opens the channel. The thread wakes
 * every 500 ms, stops if asked, and moves each line read from the channel into the inbox, where
 * takeMessage hands lines out in arrival order. Outgoing messages wait in the outbox until
 * flushOutbox writes them, each ending in CRLF. A non-null reply from a send is kept as the last
 * response and closes the channel.
 */
package unnamed;

import galaxy.Draw;
import galaxy.Log2;

import java.util.Vector;

import multime.MultiME;

/*
 * Обмен сообщениями
 */

public final class LineChannel extends Thread {
	private LineCodec channel;

	private String lastResponse;
	
	private Vector inbox;
	private Vector outbox;
	
	private boolean stopRequested;

	static {
		MultiME.classLoaded("ir");
	}
	
	public boolean connect(String host, String port, int reserved) {
		this.inbox = new Vector();
		this.outbox = new Vector();
		this.channel = new LineCodec("UTF-8", 2048);
		// The reply from open becomes the first last response.
		this.lastResponse = this.channel.open(host, port);

		return this.channel.isConnected();
	}

	private void closeChannel() {
		if (this.channel != null) {
			this.channel.close();
			this.channel = null;
		}
	}

	/**
	 * Returns null before connect or when the inbox is empty.
	 */
	public String takeMessage() {
		if (this.inbox == null) {
			return null;
		}
		
		synchronized (this.inbox) {
			if (this.inbox.isEmpty()) {
				return null;
			}
			
			String message = (String)this.inbox.firstElement();
			this.inbox.removeElementAt(0);
			return message;
		}
	}

	public boolean hasMessage() {
		if (this.inbox == null) {
			return false;
		}
		
		synchronized (this.inbox) {
			return !this.inbox.isEmpty();
		}
	}
	
	public void send(String message) {
		if (this.outbox == null) {
			return;
		}
		
		synchronized (this.outbox) {
			this.outbox.addElement(message);
			Log2.sout("client: " + message);
		}
	}

	public void flushOutbox() {
		synchronized (this.outbox) {
			while (!this.outbox.isEmpty()) {
				// Once an error reply has closed the channel, any remaining messages are removed
				// without being sent.
				String line = (String)this.outbox.firstElement() + "\r\n";
				if (this.channel != null) {
					String response = this.channel.send(line);
					if (response != null) {
						this.lastResponse = response;
						closeChannel();
					}
				}
				this.outbox.removeElementAt(0);
			}
		}
	}

	public void run() {
		while (true) {
			String message = null;
			Draw.sleep(500L);
			// A stop request is only seen after the sleep, so stopping can take up to 500 ms.
			if (this.stopRequested) {
				closeChannel();
				return;
			}

			if (this.channel != null) {
				LineCodec c;
				// The channel field is read again on each pass because flushOutbox, running on
				// another thread, can set it to null.
				while (((c = this.channel) != null) && c.hasData()) {
					message = c.readLine();
					if (message == null) {
						break;
					}
					
					if (this.inbox != null) {
						synchronized (this.inbox) {
							this.inbox.addElement(message);
						}					
					}
				}
			}
			
		}
	}

	public boolean isOpen() {
		return this.channel == null ? false : this.channel.isConnected();
	}

	public void requestStop() {
		this.stopRequested = true;
	}
	
	public String getLastResponse() {
		return this.lastResponse;		
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ir");
	}

	public static void staticSuperCleaningRoutine() {}
}

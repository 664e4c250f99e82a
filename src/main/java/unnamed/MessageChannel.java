/*
 * A line-based client channel over a SocketClient. connect builds the two queues and the socket,
 * the run loop polls every 500 ms and moves each readable line into the inbox, and callers take
 * lines out with nextMessage. Outgoing text is queued by send and written only when flushOutbox is
 * called. Both queues are shared with the polling thread, so each access locks the queue itself.
 * requestStop makes the loop close the socket and end within one poll.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

public final class MessageChannel extends Thread {

    private SocketClient connection;
    private boolean stopRequested;
    private String lastResponse;
    private Vector inbox;
    private Vector outbox;

    static {
		MultiME.classLoaded("iw");
    }

    public final boolean connect(String host, String port, int timeout) {
    	inbox = new Vector();
        outbox = new Vector();
        connection = new SocketClient("UTF-8", 2048);
        lastResponse = connection.connect(host, port);
        // The string returned by connect is kept for getLastResponse, even when the connection
        // fails.
        return connection.isConnected();
    }


    
    private void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * Returns the oldest line first, or null when the inbox is empty or connect has not run.
     */
    public final String nextMessage() {
    	
    	if ( inbox == null )
    	{
    		return null;
    	}
    	else
    	{
    		synchronized( inbox )
        	{
    			if ( inbox.isEmpty() )
    			{
    				return null;
    			}
    			else
    			{
    				String message = (String) inbox.firstElement();
    	            inbox.removeElementAt( 0 );
    	            return message;
    			}
        	}
    	}
    	
    }
    
    public final boolean hasMessages() {
    	boolean hasMessage = true;
    	
        if ( inbox == null ){
        	hasMessage = false;
        }
        else
        {
        	synchronized (inbox) {
        		hasMessage = !inbox.isEmpty();
        	}
        }
        return hasMessage;
    }

    public final void send(String msg) {
    	// Messages sent before connect has created the outbox are dropped.
    	if(outbox != null){
    		synchronized (outbox) {
    			outbox.addElement(msg);
    			galaxy.Log.sout("client: " + msg);
    		}
    	}
    }
    
    public final void flushOutbox() {
    	synchronized ( outbox ) {
            while (!outbox.isEmpty()) {
                // Each entry goes out as one line ending in CRLF.
                String line = (String) outbox.firstElement() + "\r\n";
                String response;
                // a non-null reply ends the session
                if (connection != null && (response = connection.queueText(line)) != null) {
                    lastResponse = response;
                    // After the close, later entries are still removed from the queue but not
                    // sent, since connection is now null.
                    close();
                }
                outbox.removeElementAt(0);
            }
        }
    }

    public final void run() {

        while (true) {
        	String nextLine;
        	SocketClient c;
        	
            galaxy.ImageKeyIndex.sleep(500L);
            if ( stopRequested ) {
                close();
                return;
            }
            if (connection != null) {
            	do {
            		// Reading stops when no data is ready, when readLine yields null, or when
            		// another thread has closed the connection.
            		if ((c = connection) == null || !c.hasData()) {
            			break;
            		}
            		
            		nextLine = c.readLine();
            		
            		if (nextLine == null) {
            			break;
            		}
            		if (inbox != null) {
            			synchronized (inbox) {
            				inbox.addElement(nextLine);
            			}
            		}
            	} while (true);
            }

        
        }

    }

    public final boolean isConnected() {
        if (connection == null) {
            return false;
        }
        return connection.isConnected();
    }

    public final void requestStop() {
        stopRequested = true;
    }

    public final String getLastResponse() {
        return lastResponse;
    }

	
    public static void staticClinitSuperClone() {
    	MultiME.classLoaded("iw");
	  }
	
    public static void staticSuperCleaningRoutine() {
    	
	  }

}

/*
 * Gives the NestedVM runtime a write-only descriptor whose data collects in a fixed 2048-byte
 * buffer. A writer blocks only while that buffer is full, and it gets EPIPE once the descriptor is
 * closed. getString is the reader side: it takes out everything buffered and wakes a blocked
 * writer.
 */
package org.pelrerio.gnuplot;

import org.ibex.nestedvm.UsermodeConstants;

// A modification of org.ibex.nestedvm.Runtime.PipeFD that doesn't block
// unless the queue full

class BufferedFD extends org.ibex.nestedvm.Runtime.FD implements UsermodeConstants {

	private final byte[] pipebuf = new byte[2048];
	/**
	 * Bytes held so far; -1 means closed, so writes fail with EPIPE and getString returns null.
	 */
	private int pipebufPos = 0;

	protected org.ibex.nestedvm.Runtime.FStat _fstat() { return new org.ibex.nestedvm.Runtime.SocketFStat(); }

	public synchronized int write(byte[] buf,int off,int len) throws org.ibex.nestedvm.Runtime.ErrnoException {
		if(len == 0) return 0;
		if(pipebufPos == -1) throw new org.ibex.nestedvm.Runtime.ErrnoException(EPIPE);
		// Waits for getString to drain a full buffer; a close during the wait ends it with EPIPE.
		while(pipebufPos != -1 && pipebufPos == pipebuf.length) {
			try { wait(); } catch(InterruptedException ie) { }
			if(pipebufPos == -1) throw new org.ibex.nestedvm.Runtime.ErrnoException(EPIPE);
		}
		// Partial write: at position 2000 a 100-byte request copies 48 bytes and returns 48,
		// leaving the caller to retry the rest.
		len = Math.min(len, pipebuf.length - pipebufPos);
		System.arraycopy(buf,off,pipebuf,pipebufPos,len);
		pipebufPos += len;
		return len;
	}
	public int flags() { return O_WRONLY; }

	public synchronized void _close() {
	    pipebufPos = -1;
	    notify();
	}

	// Returns the buffered data and empties the buffer, waking any blocked writer
	public synchronized String getString() {
	    if (pipebufPos <= 0) return null;
	    String retval = new String(pipebuf, 0, pipebufPos);
	    pipebufPos = 0;
	    notify();
	    return retval;
	}

}

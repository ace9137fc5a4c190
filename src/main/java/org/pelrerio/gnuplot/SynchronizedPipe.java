/*
 * A pipe whose write does not return until the reader has taken every byte. Both ends lock the
 * pipe object, and a read that starts on an empty buffer wakes the waiting writer before reading.
 */
package org.pelrerio.gnuplot;

class SynchronizedPipe extends org.ibex.nestedvm.UnixRuntime.Pipe {

    SynchronizedPipe() {
        reader=new Reader();
        writer=new Writer();
    }

    class Reader extends org.ibex.nestedvm.UnixRuntime.Pipe.Reader {
	public int read(byte[] buf, int off, int len) throws org.ibex.nestedvm.Runtime.ErrnoException {
	    synchronized(SynchronizedPipe.this) {
		// Equal positions mean the buffer is drained, which is the state the writer waits for.
		if(readPos==writePos) {
		    SynchronizedPipe.this.notify();
		}
		return super.read(buf, off, len);
	    }
	}
    }

    class Writer extends org.ibex.nestedvm.UnixRuntime.Pipe.Writer {
	public int write(byte[] buf, int off, int len) throws org.ibex.nestedvm.Runtime.ErrnoException {
	    synchronized (SynchronizedPipe.this) {
		int retval = super.write(buf, off, len);
		// block until the reader has drained everything written
		while(readPos!=-1 && readPos!=writePos)
		    try { SynchronizedPipe.this.wait(); } catch(InterruptedException e) { }
		return retval;
	    }
	}
    }
}

// Stand-in for NestedVM's UnixRuntime (org.ibex.nestedvm): the program is run as a host process
// (see Runtime); Pipe is public here, as this project's pipes extend it.
package org.ibex.nestedvm;

public abstract class UnixRuntime extends Runtime {

    protected UnixRuntime(String program) {
	super(program);
    }

    /**
     * A blocking buffer: readers wait for data and get end of file (0) once the writer is closed,
     * writers wait for room and fail with EPIPE once the reader is closed. Both wait and notify on
     * the Pipe itself. The buffer is empty when readPos equals writePos; readPos is -1 once the
     * reader is closed.
     */
    public static class Pipe {
	private final byte[] pipebuf = new byte[4096];
	protected int readPos, writePos;
	private boolean writerClosed;
	public FD reader = new Reader();
	public FD writer = new Writer();

	public class Reader extends FD {
	    public int read(byte[] buf, int off, int len) throws ErrnoException {
		synchronized (Pipe.this) {
		    while (readPos == writePos && !writerClosed)
			try { Pipe.this.wait(); } catch (InterruptedException e) { }
		    len = Math.min(len, writePos - readPos);
		    System.arraycopy(pipebuf, readPos, buf, off, len);
		    readPos += len;
		    Pipe.this.notifyAll();
		    return len;
		}
	    }
	    protected void _close() {
		synchronized (Pipe.this) {
		    readPos = -1;
		    Pipe.this.notifyAll();
		}
	    }
	}

	public class Writer extends FD {
	    /** Returns once all len bytes are in the buffer. */
	    public int write(byte[] buf, int off, int len) throws ErrnoException {
		synchronized (Pipe.this) {
		    for (int done = 0; done < len; ) {
			if (readPos == -1) throw new ErrnoException(EPIPE);
			if (readPos == writePos) readPos = writePos = 0;
			if (writePos == pipebuf.length) {
			    try { Pipe.this.wait(); } catch (InterruptedException e) { }
			    continue;
			}
			int n = Math.min(len - done, pipebuf.length - writePos);
			System.arraycopy(buf, off + done, pipebuf, writePos, n);
			writePos += n;
			done += n;
			Pipe.this.notifyAll();
		    }
		    return len;
		}
	    }
	    protected void _close() {
		synchronized (Pipe.this) {
		    writerClosed = true;
		    Pipe.this.notifyAll();
		}
	    }
	}
    }
}

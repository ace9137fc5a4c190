// Stand-in for NestedVM's Runtime (org.ibex.nestedvm), with the members this project calls. The
// program that NestedVM would have translated is not rebuilt: run starts the host program as a
// process and copies its standard input from FD 0 and its output and errors to FDs 1 and 2.
package org.ibex.nestedvm;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class Runtime implements UsermodeConstants {

    private final FD[] fds = new FD[3];
    private final String program;

    protected Runtime(String program) {
	this.program = program;
    }

    /** Puts fd at the lowest free number and returns it, or -1 when none is free. */
    public int addFD(FD fd) {
	for (int i = 0; i < fds.length; i++) {
	    if (fds[i] == null) {
		fds[i] = fd;
		return i;
	    }
	}
	return -1;
    }

    public boolean closeFD(int fdn) {
	if (fds[fdn] == null) return false;
	fds[fdn].close();
	fds[fdn] = null;
	return true;
    }

    /** Runs the program with args[1..] as its arguments and returns its exit status. */
    public int run(String[] args) {
	String[] command = args.clone();
	command[0] = program;
	try {
	    Process proc = new ProcessBuilder(command).start();
	    copy(fds[0], proc.getOutputStream());
	    Thread out = copy(proc.getInputStream(), fds[1]);
	    Thread err = copy(proc.getErrorStream(), fds[2]);
	    int status = proc.waitFor();
	    out.join();
	    err.join();
	    return status;
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	    return -1;
	}
    }

    private static Thread copy(FD from, OutputStream to) {
	return start(() -> {
	    byte[] buf = new byte[4096];
	    try {
		for (int n; (n = from.read(buf, 0, buf.length)) > 0; to.flush())
		    to.write(buf, 0, n);
		to.close();
	    }
	    catch (Exception ex) {
		// the program has gone
	    }
	});
    }

    private static Thread copy(InputStream from, FD to) {
	return start(() -> {
	    byte[] buf = new byte[4096];
	    try {
		for (int n; (n = from.read(buf)) > 0; )
		    for (int off = 0; off < n; )
			off += to.write(buf, off, n - off);
	    }
	    catch (Exception ex) {
		// the descriptor refused the output
	    }
	});
    }

    private static Thread start(Runnable copier) {
	Thread thread = new Thread(copier);
	thread.setDaemon(true);
	thread.start();
	return thread;
    }

    public static abstract class FD {
	public int read(byte[] buf, int off, int len) throws ErrnoException { throw new ErrnoException(EBADF); }
	public int write(byte[] buf, int off, int len) throws ErrnoException { throw new ErrnoException(EBADF); }
	/** Pipes and consoles report themselves as sockets. */
	protected FStat _fstat() { return new SocketFStat(); }
	public final void close() { _close(); }
	protected void _close() { }
    }

    public static class FStat {
	public int type() { return 0; }
	public int mode() { return 0; }
    }

    public static class SocketFStat extends FStat {
	public int type() { return 0140000; }
    }

    public static class ErrnoException extends Exception {
	public ErrnoException(int errno) { super("errno " + errno); }
    }
}

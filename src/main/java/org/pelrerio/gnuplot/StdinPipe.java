package org.pelrerio.gnuplot;

/**
 * Pipe whose read end reports itself as a character device with owner-only read and write, not as
 * a socket.
 */
class StdinPipe extends org.ibex.nestedvm.UnixRuntime.Pipe {
    StdinPipe() {
        reader=new Reader();
    }
    class Reader extends org.ibex.nestedvm.UnixRuntime.Pipe.Reader {
        protected org.ibex.nestedvm.Runtime.FStat _fstat() {
	    // report the pipe as a character device, readable and writable by the owner
	    return new org.ibex.nestedvm.Runtime.SocketFStat() {
		public int type() { return 0020000; }
		public int mode() { return 0600; }
	    };
        }
    }
}

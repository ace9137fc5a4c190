/*
 * Write-only NestedVM descriptor that appends each written chunk, decoded with the default
 * charset, to a console, reporting every byte as written.
 */
package org.pelrerio.gnuplot;

class MyStandardOutput extends org.ibex.nestedvm.Runtime.FD implements org.ibex.nestedvm.UsermodeConstants {

    private com.eleet.dragonconsole.DragonConsole console;

    MyStandardOutput(com.eleet.dragonconsole.DragonConsole in) {
	console = in;
    }

    protected org.ibex.nestedvm.Runtime.FStat _fstat() { return new org.ibex.nestedvm.Runtime.SocketFStat(); }

    public int write(byte[] buf,int off,int len) {
	if(len == 0) return 0;
	console.append(new String(buf, off, len));
	return len;
    }
    public int flags() { return O_WRONLY; }
}

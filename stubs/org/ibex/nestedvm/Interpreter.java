// Stand-in for NestedVM's Interpreter (org.ibex.nestedvm): it runs the host program it is given
// instead of interpreting a MIPS binary (see Runtime).
package org.ibex.nestedvm;

public class Interpreter extends UnixRuntime {

    public Interpreter(String program) {
	super(program);
    }
}

/*
 * Takes each command typed into the console, echoes a newline, and writes the command plus a
 * newline into a NestedVM pipe's writer end; failures print one message.
 */
package org.pelrerio.gnuplot;

class MyCommandProcessor extends com.eleet.dragonconsole.CommandProcessor {

	org.ibex.nestedvm.UnixRuntime.Pipe pipe;

	MyCommandProcessor(org.ibex.nestedvm.UnixRuntime.Pipe in) {
	    pipe = in;
	}

	public void processCommand(String input) {

		try {
			input = input + "\n";
			output("\n");
			pipe.writer.write(input.getBytes(), 0, input.getBytes().length);
		}
		catch (Exception ex) {
			System.err.println("Pipe write exception");
		}
	}
}

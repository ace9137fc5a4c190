package org.pelrerio.gnuplot;

import javax.swing.JFrame;

import org.ibex.nestedvm.Interpreter;
import org.ibex.nestedvm.UnixRuntime;

import com.eleet.dragonconsole.DragonConsole;

/**
 * The gnuplot console: a typed line goes through MyCommandProcessor and a StdinPipe to gnuplot,
 * run by the NestedVM runtime, and what gnuplot writes comes back through MyStandardOutput.
 */
public class GNUplotConsole {

	public static void main(String[] args) {
		DragonConsole console = new DragonConsole();
		StdinPipe pipe = new StdinPipe();
		console.setCommandProcessor(new MyCommandProcessor(pipe));

		JFrame f = new JFrame("gnuplot");
		f.getContentPane().add(console);
		f.pack();
		f.setLocationRelativeTo(null);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setVisible(true);

		// fds 0, 1 and 2: the pipe's reader, then the console for output and errors
		UnixRuntime gnuplot = new Interpreter("gnuplot");
		MyStandardOutput out = new MyStandardOutput(console);
		gnuplot.closeFD(0);
		gnuplot.addFD(pipe.reader);
		gnuplot.closeFD(1);
		gnuplot.addFD(out);
		gnuplot.closeFD(2);
		gnuplot.addFD(out);
		gnuplot.run(new String[] { "gnuplot" });
	}
}

/*
 * Starts GNUplotConsole.main on a daemon thread, finds its console's output area and input field
 * among the visible frames, then types gnuplot commands and checks the console's text. The input
 * and output fields are set by the test method and must be found before shows is called.
 */
package org.pelrerio.gnuplot;

import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.eleet.dragonconsole.DragonConsole;

public class GNUplotConsoleTest {

	JTextField input;
	JTextArea output;

	/** Types the line as a user would, then waits for the console to show text. */
	boolean shows(String line, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			input.setText(line);
			input.postActionEvent();
		});
		// Polls up to 100 times at 100 ms, so about ten seconds, before giving up.
		for (int i = 0; i < 100 && !output.getText().contains(text); i++)
			Thread.sleep(100);
		return output.getText().contains(text);
	}

	@Test
	public void typedCommandsAreAnsweredInTheConsole() throws Exception {
		Thread main = new Thread(() -> GNUplotConsole.main(new String[0]));
		main.setDaemon(true);
		main.start();

		for (int i = 0; i < 100 && input == null; i++) {
			Thread.sleep(100);
			for (Frame frame : Frame.getFrames()) {
				if (frame.isVisible() && ((JFrame) frame).getContentPane().getComponent(0) instanceof DragonConsole) {
					DragonConsole console = (DragonConsole) ((JFrame) frame).getContentPane().getComponent(0);
					// Component 0 is the scroll pane around the output area and component 1 the
					// input line, the order in which DragonConsole adds them.
					output = (JTextArea) ((JScrollPane) console.getComponent(0)).getViewport().getView();
					input = (JTextField) console.getComponent(1);
				}
			}
		}

		// The typed line is echoed by the console itself, and gnuplot's answer follows it.
		assertTrue(shows("print 6*7", "print 6*7\n42\n"));
		assertTrue(shows("print nosuchvar", "undefined variable: nosuchvar"));
		// A non-ASCII character must come back unchanged through the pipe and the output
		// descriptor.
		assertTrue(shows("print \"ü\"", "print \"ü\"\nü\n"));
	}
}

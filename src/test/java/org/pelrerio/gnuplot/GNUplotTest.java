/*
 * Drives GNUplot panels through append, replot, paint and export, mostly on one shared panel shown
 * in a frame by start. One test builds a panel on a fake Process, so the image bytes it reads and
 * the commands it sends can be controlled. The static methods scale, length and inverse are the
 * targets handed to export.
 */
package org.pelrerio.gnuplot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

public class GNUplotTest {

	static GNUplot plot;

	public static double scale(double x, int n) {
		// With x = 3 and n = 2 this gives 3 * 2 * 2 = 12, which gnuplot prints as "12.0".
		return x * n * n;
	}

	public static double length(String s) {
		return s.length();
	}

	public static int inverse(int n) {
		// Dividing by zero here throws an ArithmeticException inside the exported call.
		return 1 / n;
	}

	@BeforeClass
	public static void start() {
		plot = new GNUplot();
		plot.setPreferredSize(new Dimension(300, 200));
		JFrame f = new JFrame();
		f.getContentPane().add(plot);
		f.pack();
		f.setVisible(true);
	}

	@Test
	public void appendReturnsWhatGnuplotPrints() {
		assertNull(plot.append("set xrange [0:1]\n"));
		assertTrue(plot.append("plot nosuchvar\n").contains("undefined variable: nosuchvar"));
		assertEquals("42\n", plot.append("print 6*7\n"));
	}

	@Test
	public void replotPaintsAnImageOfThePanelsSize() throws Exception {
		assertNull(plot.append("plot sin(x)\n"));
		plot.replot();

		// The image is 10 pixels larger than the panel, so (299, 199) is the last pixel inside it
		// and (300, 199) and (299, 200) lie just outside and must stay transparent.
		BufferedImage shot = new BufferedImage(310, 210, BufferedImage.TYPE_INT_ARGB);
		// Painting is repeated for up to ten seconds, until the corner pixel is no longer
		// transparent.
		for (int i = 0; i < 100 && shot.getRGB(299, 199) == 0; i++) {
			Thread.sleep(100);
			plot.paint(shot.getGraphics());
		}
		assertNotEquals(0, shot.getRGB(299, 199));
		assertEquals(0, shot.getRGB(300, 199));
		assertEquals(0, shot.getRGB(299, 200));
	}

	@Test
	public void replotRunsAgainAfterAnImageThatFailsToDecode() throws Exception {
		PipedOutputStream stdout = new PipedOutputStream();
		PipedInputStream in = new PipedInputStream(stdout);
		// Collects every command the panel writes to the fake gnuplot.
		ByteArrayOutputStream stdin = new ByteArrayOutputStream();
		GNUplot panel = new GNUplot(new Process() {
			public OutputStream getOutputStream() { return stdin; }
			public InputStream getInputStream() { return in; }
			public InputStream getErrorStream() { return new ByteArrayInputStream(new byte[0]); }
			public int waitFor() { return 0; }
			public int exitValue() { return 0; }
			public void destroy() {}
		});
		panel.setSize(30, 20);
		panel.replot();

		// A PNG signature followed at once by IEND, which ImageIO cannot decode.
		stdout.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0, 'I', 'E', 'N', 'D', 0, 0, 0, 0 });
		stdout.flush();
		// Each pass calls replot again, and the loop stops once splitting the written commands on
		// "\nreplot\n" gives three pieces, or after five seconds.
		for (int i = 0; i < 50 && stdin.toString().split("\nreplot\n").length < 3; i++) {
			Thread.sleep(100);
			panel.replot();
		}
		stdout.close();
		assertEquals(3, stdin.toString().split("\nreplot\n").length);
	}

	@Test
	public void exportedMethodComputesInGnuplot() throws Exception {
		plot.export(GNUplotTest.class.getMethod("scale", double.class, int.class));
		assertEquals("12.0\n", plot.append("print scale(3,2)\n"));

		plot.export(GNUplotTest.class.getMethod("inverse", int.class));
		// The exception from inverse(0) comes back as gnuplot output that starts with "corba: ".
		assertTrue(plot.append("print inverse(0)\n").startsWith("corba: "));

		// Only double and int parameters can be exported, so a String parameter is refused.
		assertThrows(GNUplot.IllegalParameterException.class,
			() -> plot.export(GNUplotTest.class.getMethod("length", String.class)));
	}

	@Test
	public void importOfAnUnknownClassOrMethodReturnsAnError() {
		gnuplot panel = new gnuplot();
		// Each message is built by gnuplot.append from the groups of its import pattern.
		assertEquals("no class org.pelrerio.gnuplot.NoSuchClass\n", panel.append("import org.pelrerio.gnuplot.NoSuchClass.line\n"));
		assertEquals("no public static method nosuch in org.pelrerio.gnuplot.Test4\n", panel.append("import org.pelrerio.gnuplot.Test4.nosuch\n"));
	}
}

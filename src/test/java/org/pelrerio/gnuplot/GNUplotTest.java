package org.pelrerio.gnuplot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

public class GNUplotTest {

	static GNUplot plot;

	public static double scale(double x, int n) {
		return x * n * n;
	}

	public static double length(String s) {
		return s.length();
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

		BufferedImage shot = new BufferedImage(310, 210, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 100 && shot.getRGB(299, 199) == 0; i++) {
			Thread.sleep(100);
			plot.paint(shot.getGraphics());
		}
		assertNotEquals(0, shot.getRGB(299, 199));
		assertEquals(0, shot.getRGB(300, 199));
		assertEquals(0, shot.getRGB(299, 200));
	}

	@Test
	public void exportedMethodComputesInGnuplot() throws Exception {
		plot.export(GNUplotTest.class.getMethod("scale", double.class, int.class));
		assertEquals("12.0\n", plot.append("print scale(3,2)\n"));

		assertThrows(GNUplot.IllegalParameterException.class,
			() -> plot.export(GNUplotTest.class.getMethod("length", String.class)));
	}

	@Test
	public void importOfAnUnknownClassOrMethodReturnsAnError() {
		gnuplot panel = new gnuplot();
		assertEquals("no class org.pelrerio.gnuplot.NoSuchClass\n", panel.append("import org.pelrerio.gnuplot.NoSuchClass.line\n"));
		assertEquals("no public static method nosuch in org.pelrerio.gnuplot.Test4\n", panel.append("import org.pelrerio.gnuplot.Test4.nosuch\n"));
	}
}

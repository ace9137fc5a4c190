/*
 * Opens a Swing window holding a gnuplot component and drives it by appending gnuplot command
 * text, asserting that each append returns null. Nine piecewise-linear parametric curves are
 * defined as lx0..lx8 and ly0..ly8 through line(), whose shared counter line_num names them in
 * call order. A single plot command then fills four of them and draws the other five, and replot
 * renders the result.
 */
package org.pelrerio.gnuplot;

import static java.lang.Math.sqrt;
import static org.junit.Assert.assertNull;

import java.awt.Dimension;
import java.awt.geom.Point2D;

import javax.swing.JFrame;

import org.junit.Test;

public class Test1 {
    gnuplot plot;
    /**
     * Index of the next lx/ly pair; line() uses it and then increments it, so the plot command's
     * lx0..lx8 follow the nine line() calls in order.
     */
    int line_num = 0;

    @Test
    public void test1() {
	plot = new gnuplot();
	plot.setPreferredSize(new Dimension(640, 480));
	JFrame f = new JFrame();
	f.getContentPane().add(plot);
	f.pack();
	f.setLocationRelativeTo(null);
	f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	f.setVisible(true);

	assertNull(plot.append("set nokey\n"));
	assertNull(plot.append("set xrange [0:1]\n"));
	assertNull(plot.append("set yrange [0:1]\n"));
	assertNull(plot.append("set trange [0:1]\n"));
	assertNull(plot.append("set size square\n"));
	assertNull(plot.append("set parametric\n"));
	assertNull(plot.append("set samples 1000\n"));

	final Point2D P00 = new Point2D.Double(0,0);
	final Point2D P10 = new Point2D.Double(1,0);
	final Point2D P01 = new Point2D.Double(0,1);
	final Point2D P11 = new Point2D.Double(1,1);
	// PlA, PtA, PrB and PbB lie on the left, top, right and bottom edges of the unit square; PiA
	// and PiB lie on the diagonal x+y=1.
	final Point2D PlA = new Point2D.Double(0,2*sqrt(2)-2);
	final Point2D PiA = new Point2D.Double((2-sqrt(2))/4,(2+sqrt(2))/4);
	final Point2D PtA = new Point2D.Double(1/(3+2*sqrt(2)),1);
	final Point2D PrB = new Point2D.Double(1,1/(3+2*sqrt(2)));
	final Point2D PiB = new Point2D.Double((2+sqrt(2))/4,(2-sqrt(2))/4);
	final Point2D PbB = new Point2D.Double(2*sqrt(2)-2,0);

	line(new Point2D[] { PlA, PiA, PtA });
	line(new Point2D[] { PrB, PiB, PbB });
	line(new Point2D[] { PlA, PiA, PiB, PbB });
	line(new Point2D[] { PtA, PiA, PiB, PrB });
	line(new Point2D[] { PlA, P11 });
	line(new Point2D[] { PbB, P11 });
	line(new Point2D[] { P00, PrB });
	line(new Point2D[] { P00, PtA });
	line(new Point2D[] { P01, P10 });

	// The plot command spans several appends, and only the trailing newline after lx8 ends it.
	assertNull(plot.append("plot "));
	assertNull(plot.append("lx0(t),ly0(t) with filledcurves xy=0,1 lt 1 lw 0,"));
	assertNull(plot.append("lx1(t),ly1(t) with filledcurves xy=1,0 lt 1 lw 0,"));
	assertNull(plot.append("lx2(t),ly2(t) with filledcurves xy=0,0 lt 3 lw 0,"));
	assertNull(plot.append("lx3(t),ly3(t) with filledcurves xy=1,1 lt 2 lw 0,"));
	assertNull(plot.append("lx4(t),ly4(t) lt 7 lw 2,"));
	assertNull(plot.append("lx5(t),ly5(t) lt 7 lw 2,"));
	assertNull(plot.append("lx6(t),ly6(t) lt 7 lw 2,"));
	assertNull(plot.append("lx7(t),ly7(t) lt 7 lw 2,"));
	assertNull(plot.append("lx8(t),ly8(t) lt 7 lw 2\n"));
	plot.replot();
    }

    void line(Point2D points[]) {
	int divisions = points.length-1;
	assertNull(plot.append("lx"+line_num+"(t) = "));
	for(int i=0; i<points.length-1; i++) {
	    // For three points divisions is 2, so this emits "t <= 0.5 ? x0 + (t*2-0)*(x1-x0) : t <=
	    // 1.0 ? x1 + (t*2-1)*(x2-x1) : ", one nested conditional per segment.
	    assertNull(plot.append("t <= "+((i+1)*(1.0/divisions))+
			    " ? "+points[i].getX()+
			    " + (t*"+divisions+"-"+i+")*"+(points[i+1].getX()-points[i].getX())+
				   " : "));
	}
	// Closes the last conditional; 0 is only reached for t beyond the last bound.
	assertNull(plot.append("0\n"));
	assertNull(plot.append("ly"+line_num+"(t) = "));
	for(int i=0; i<points.length-1; i++) {
	    assertNull(plot.append("t <= "+((i+1)*(1.0/divisions))+
			    " ? "+points[i].getY()+
			    " + (t*"+divisions+"-"+i+")*"+(points[i+1].getY()-points[i].getY())+
				   " : "));
        }
	assertNull(plot.append("0\n"));
	line_num++;
    }
    public static void main(String[] args) {
	new Test1().test1();
    }
}

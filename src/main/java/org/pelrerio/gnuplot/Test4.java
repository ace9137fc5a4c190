/*
 * Draws the same plot as Test3 on a gnuplot component. Here the static methods line, originX,
 * originY and linetype are imported into the plot by their fully qualified Java names instead of
 * through CORBA. The static tables supply the polylines, fill origins and line types those methods
 * return. The imports must precede the definitions and the plot command that use them.
 */
package org.pelrerio.gnuplot;

import static java.lang.Math.sqrt;
import static org.junit.Assert.assertNull;

import java.awt.Dimension;
import java.awt.geom.Point2D;

import javax.swing.JFrame;

import org.junit.Test;

public class Test4 {
    gnuplot plot;

    static final Point2D P00 = new Point2D.Double(0,0);
    static final Point2D P10 = new Point2D.Double(1,0);
    static final Point2D P01 = new Point2D.Double(0,1);
    static final Point2D P11 = new Point2D.Double(1,1);
    static final double sqrt2 = sqrt(2);
    static final Point2D PlA = new Point2D.Double(0,2*sqrt2-2);
    static final Point2D PiA = new Point2D.Double((2-sqrt2)/4,(2+sqrt2)/4);
    static final Point2D PtA = new Point2D.Double(1/(3+2*sqrt2),1);
    static final Point2D PrB = new Point2D.Double(1,1/(3+2*sqrt2));
    static final Point2D PiB = new Point2D.Double((2+sqrt2)/4,(2-sqrt2)/4);
    static final Point2D PbB = new Point2D.Double(2*sqrt2-2,0);

    static final Point2D Lines [][] = {
	    { PlA, PiA, PtA },
	    { PrB, PiB, PbB },
	    { PlA, PiA, PiB, PbB },
	    { PtA, PiA, PiB, PrB },
	    { PlA, P11 },
	    { PbB, P11 },
	    { P00, PrB },
	    { P00, PtA },
	    { P01, P10 }
    };
    static final Point2D Origins[] = {
	    P01, P10, P00, P11
    };
    static final int linetypes[] = {
	    1, 1, 3, 2
    };

    public static double line(int xy, int line, double t) {
	Point2D points[] = Lines[line];
	// Without this case, t=1 would index one past the last point.
	if(t==1) {
	    if(xy==0) return points[points.length-1].getX();
	    return points[points.length-1].getY();
        }
	// interpolate linearly along the segment that t falls into
	t*=points.length-1;
	Point2D A = points[(int)t];
	Point2D B = points[(int)t+1];
	t-=(int)t;
	if(xy==0) return (1-t)*A.getX() + t*B.getX();
	return (1-t)*A.getY() + t*B.getY();
    }
    public static double originX(int point) {
	return Origins[point].getX();
    }
    public static double originY(int point) {
	return Origins[point].getY();
    }
    public static int linetype(int point) {
	return linetypes[point];
    }

    private void append(String str) {
	String retval = plot.append(str);
	assertNull(retval, retval);
    }

    @Test
    public void test4() {
	plot = new gnuplot();
	plot.setPreferredSize(new Dimension(640, 480));
	JFrame f = new JFrame();
	f.getContentPane().add(plot);
	f.pack();
	f.setLocationRelativeTo(null);
	f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	f.setVisible(true);

	// Each import names a public static method of this class by its fully qualified name.
	append("import org.pelrerio.gnuplot.Test4.line\n");
	append("import org.pelrerio.gnuplot.Test4.originX\n");
	append("import org.pelrerio.gnuplot.Test4.originY\n");
	append("import org.pelrerio.gnuplot.Test4.linetype\n");

	append("set nokey\n");
	append("set xrange [0:1]\n");
	append("set yrange [0:1]\n");
	append("set trange [0:1]\n");
	append("set size square\n");
	append("set parametric\n");
	// Sets 1000 samples per curve over the trange [0:1] set above.
	append("set samples 1000\n");

	// linex(i,t) and liney(i,t) fix the xy argument to 0 and 1, so the plot can loop over the line
	// index i.
	append("linex(i,t) = line(0,i,t)\n");
	append("liney(i,t) = line(1,i,t)\n");

	append("plot for [i=0:3] linex(i,t), liney(i,t) with filledcurves xy=originX(i),originY(i) lt linetype(i) lw 0,");
	append("for [i=4:8] linex(i,t), liney(i,t) lt 7 lw 2\n");

	plot.replot();
    }
    public static void main(String[] args) {
	try {
	    new Test4().test4();
	} catch(Exception ex) {
	    ex.printStackTrace();
	}
    }
}

/*
 * Builds the same nine-curve plot as Test1 on a GNUplot component. Before that, it exports a
 * Test2_remote object through a CORBA ORB and sends the plot an import command naming its line
 * function by IOR. A failure during the CORBA setup is printed, and the test continues with the
 * plain commands. Commands go through append(), and line_num names the lx/ly pairs in the order
 * line() is called.
 */
package org.pelrerio.gnuplot;

import static java.lang.Math.sqrt;
import static org.junit.Assert.assertNull;

import org.glassfish.jndi.toolkit.corba.CorbaUtils;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.Properties;

import javax.swing.JFrame;

import org.junit.Test;
import org.omg.CORBA.ORB;

public class Test2 {
    GNUplot plot;
    int line_num = 0;

    /**
     * A non-null result fails the assertion and is also used as its message.
     */
    private void append(String str) {
	String retval = plot.append(str);
	assertNull(retval, retval);
    }

    @Test
    public void test2() {
	String[] args = new String[0];

	plot = new GNUplot();
	plot.setPreferredSize(new Dimension(200, 200));
	JFrame f = new JFrame();
	f.getContentPane().add(plot);
	f.pack();
	f.setLocationRelativeTo(null);
	f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	f.setVisible(true);

	Properties props = new Properties();
	// Passed to ORB.init to set the ORB's server host to the loopback address.
	props.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");

	ORB orb = ORB.init(args, props);

	try {

	    Test2_remote remote = new Test2_remote();
	    // Converts the servant to a CORBA object reference, whose string IOR is quoted into the
	    // import command below.
	    org.omg.CORBA.Object corba_obj = CorbaUtils.remoteToCorba(remote, orb);

	    String ior = orb.object_to_string(corba_obj);
	    append("import double line(int,int,double) from corba \"" + ior + "\"\n");

	} catch (Exception ex) {
	    ex.printStackTrace();
	}

	append("set nokey\n");
	append("set xrange [0:1]\n");
	append("set yrange [0:1]\n");
	append("set trange [0:1]\n");
	append("set size square\n");
	append("set parametric\n");

	final Point2D P00 = new Point2D.Double(0,0);
	final Point2D P10 = new Point2D.Double(1,0);
	final Point2D P01 = new Point2D.Double(0,1);
	final Point2D P11 = new Point2D.Double(1,1);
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

	// The plot command is spread over ten appends and ends only with the newline after lx8; the
	// lx/ly names it uses come from the nine line() calls above.
	append("plot ");
	append("lx0(t),ly0(t) with filledcurves xy=0,1 lt 1 lw 0,");
	append("lx1(t),ly1(t) with filledcurves xy=1,0 lt 1 lw 0,");
	append("lx2(t),ly2(t) with filledcurves xy=0,0 lt 3 lw 0,");
	append("lx3(t),ly3(t) with filledcurves xy=1,1 lt 2 lw 0,");
	append("lx4(t),ly4(t) lt 7 lw 2,");
	append("lx5(t),ly5(t) lt 7 lw 2,");
	append("lx6(t),ly6(t) lt 7 lw 2,");
	append("lx7(t),ly7(t) lt 7 lw 2,");
	append("lx8(t),ly8(t) lt 7 lw 2\n");
	plot.replot();
    }
    /**
     * Appends definitions of lxN(t) and lyN(t) as nested conditionals, one per segment, spreading
     * t in [0,1] across the points at equal steps. With two points it emits "t <= 1.0 ? x0 +
     * (t*1-0)*(x1-x0) : 0".
     */
    void line(Point2D points[]) {
	int divisions = points.length-1;
	append("lx"+line_num+"(t) = ");
	for(int i=0; i<points.length-1; i++) {
	    append("t <= "+((i+1)*(1.0/divisions))+
			    " ? "+points[i].getX()+
			    " + (t*"+divisions+"-"+i+")*"+(points[i+1].getX()-points[i].getX())+
				   " : ");
	}
	append("0\n");
	append("ly"+line_num+"(t) = ");
	for(int i=0; i<points.length-1; i++) {
	    append("t <= "+((i+1)*(1.0/divisions))+
			    " ? "+points[i].getY()+
			    " + (t*"+divisions+"-"+i+")*"+(points[i+1].getY()-points[i].getY())+
				   " : ");
        }
	append("0\n");
	line_num++;
    }
    public static void main(String[] args) {
	new Test2().test2();
    }
}

/*
 * Acts as both the test and a CORBA servant. The test exports itself through an ORB and imports
 * its own line, originX, originY and linetype into the plot by IOR, and the plot's for-loops use
 * them. The static tables hold the data they serve: Lines gives nine polylines, and Origins and
 * linetypes give the fill origin and line type for the first four. The import commands must reach
 * the plot before the linex/liney definitions and the plot command that call them.
 */
package org.pelrerio.gnuplot;

import static java.lang.Math.sqrt;
import static org.junit.Assert.assertNull;

import org.glassfish.jndi.toolkit.corba.CorbaUtils;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.rmi.PortableRemoteObject;
import javax.swing.JFrame;

import org.junit.Test;
import org.omg.CORBA.ORB;

public class Test3 extends PortableRemoteObject implements Test3Interface {
    GNUplot plot;
    int line_num = 0;

    public Test3() throws RemoteException { super(); }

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

    /**
     * Indexed by the line argument of line(); the plot command draws entries 0 to 3 filled and
     * entries 4 to 8 as plain lines.
     */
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

    public double line(int xy, int line, double t) throws RemoteException {
	Point2D points[] = Lines[line];
	// At t=1 the segment index would be the last point and B would run past the array, so the end
	// point is returned directly; any t above 1 overflows the same way.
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
    public double originX(int point) throws RemoteException {
	return Origins[point].getX();
    }
    public double originY(int point) throws RemoteException {
	return Origins[point].getY();
    }
    public int linetype(int point) throws RemoteException {
	return linetypes[point];
    }

    private void append(String str) {
	String retval = plot.append(str);
	assertNull(retval, retval);
    }
    boolean first_corba_call_done = false;
    @Test
    public void test3() {
	String[] args = new String[0];
	plot = new GNUplot();
	plot.setPreferredSize(new Dimension(200, 200));
	JFrame f = new JFrame();
	f.getContentPane().add(plot);
	f.pack();
	f.setLocationRelativeTo(null);
	f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	f.setVisible(true);

	// These are the JVM's own system properties, so the puts below change them for the whole
	// process.
	Properties props = System.getProperties();

	props.put("jacorb.log.default.verbosity","0");
	props.put("jacorb.home","z:\\jacorb-2.3.1");
	props.put("OAIAddr","127.0.0.1");

	props.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");

	ORB orb = ORB.init(args, props);

	try {
	    // Get a CORBA or RMI-IIOP stub for this servant
	    org.omg.CORBA.Object corba_obj = CorbaUtils.remoteToCorba(this, orb);

	    // Get an IOR for the stub
	    String ior = orb.object_to_string(corba_obj);
	    // Each import quotes the same IOR and declares the remote signature as given in
	    // Test3Interface.
	    append("import double line(int,int,double) from corba \"" + ior + "\"\n");
	    append("import double originX(int) from corba \"" + ior + "\"\n");
	    append("import double originY(int) from corba \"" + ior + "\"\n");
	    append("import int linetype(int) from corba \"" + ior + "\"\n");
	} catch (Exception ex) {
	    ex.printStackTrace();
	}

	append("set nokey\n");
	append("set xrange [0:1]\n");
	append("set yrange [0:1]\n");
	append("set trange [0:1]\n");
	append("set size square\n");
	append("set parametric\n");

	append("linex(i,t) = line(0,i,t)\n");
	append("liney(i,t) = line(1,i,t)\n");

        append("plot for [i=0:3] linex(i,t), liney(i,t) with filledcurves xy=originX(i),originY(i) lt linetype(i) lw 0,");
	append("for [i=4:8] linex(i,t), liney(i,t) lt 7 lw 2\n");
	plot.replot();
    }
    public static void main(String[] args) {
	try {
	    new Test3().test3();
	} catch(Exception ex) {
	    ex.printStackTrace();
	}
    }
}

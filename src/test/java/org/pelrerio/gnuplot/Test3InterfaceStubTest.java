/*
 * Exports a Test3 through one ORB, resolves its IOR through a second ORB, and calls it through the
 * narrowed Test3Interface.
 */
package org.pelrerio.gnuplot;

import static java.lang.Math.sqrt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import javax.rmi.PortableRemoteObject;

import org.glassfish.jndi.toolkit.corba.CorbaUtils;
import org.junit.Test;
import org.omg.CORBA.ORB;

public class Test3InterfaceStubTest {

	@Test
	public void narrowedIorCallsTest3Remotely() throws Exception {
		Properties props = new Properties();
		// Both ORBs use the loopback address as the server host.
		props.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
		ORB server = ORB.init(new String[0], props);
		String ior = server.object_to_string(CorbaUtils.remoteToCorba(new Test3(), server));

		// a second ORB, so the calls go over IIOP
		ORB client = ORB.init(new String[0], props);
		// Narrowing must yield the generated stub, so each later call goes over IIOP.
		Object remote = PortableRemoteObject.narrow(client.string_to_object(ior), Test3Interface.class);
		assertTrue(remote instanceof _Test3Interface_Stub);
		Test3Interface test3 = (Test3Interface) remote;

		// The delta of 1e-12 allows for rounding in the remote double results.
		assertEquals(2 * sqrt(2) - 2, test3.line(0, 2, 1.0), 1e-12);
		assertEquals((2 * sqrt(2) - 2 + (2 + sqrt(2)) / 4) / 2, test3.line(1, 0, 0.25), 1e-12);
		assertEquals(1.0, test3.originX(1), 0);
		assertEquals(1.0, test3.originY(3), 0);
		assertEquals(3, test3.linetype(2));
	}
}

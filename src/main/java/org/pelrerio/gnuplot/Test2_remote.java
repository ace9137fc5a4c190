/*
 * Servant that Test2 exports over CORBA; its line method returns 0.0 whatever its arguments.
 */
package org.pelrerio.gnuplot;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

public class Test2_remote extends PortableRemoteObject implements Remote {
    Test2_remote() throws RemoteException { super(); }
    double line(int xy, int line, double t) throws RemoteException {
	return 0.0;
    }
}

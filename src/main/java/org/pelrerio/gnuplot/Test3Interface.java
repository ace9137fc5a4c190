/*
 * Remote interface for the four methods Test3 serves over CORBA, matching the signatures in its
 * import commands.
 */
package org.pelrerio.gnuplot;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Test3Interface extends Remote {
    double line(int xy, int line, double t) throws RemoteException;
    double originX(int point) throws RemoteException;
    double originY(int point) throws RemoteException;
    int linetype(int point) throws RemoteException;
}

/*
 * Receives CORBA requests for the Test3Interface operations, reads each call's arguments from the
 * request stream, runs the call on the Test3 target and writes the result into a reply obtained
 * from the response handler. The ORB is attached through orb(ORB), which connects this object, and
 * setTarget must be called before any request, because a null target fails inside _invoke.
 * deactivate undoes this by disconnecting from the ORB, dropping the delegate and clearing the
 * target.
 */
package org.pelrerio.gnuplot;

import java.rmi.Remote;

import javax.rmi.CORBA.Tie;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.portable.UnknownException;
import org.omg.CORBA_2_3.portable.ObjectImpl;

public class _Test3_Tie extends ObjectImpl implements Tie {

    public OutputStream _invoke(String operation, InputStream in,
                                ResponseHandler reply)
            throws SystemException {
        try {
            double result;

            // Dispatch first narrows by name length: 4 is line, 8 is linetype and 7 covers both
            // origin methods. A name of matching length but different spelling falls through the
            // later checks and ends at BAD_OPERATION.
            switch (operation.length()) {
            case 4:
                if (operation.equals("line")) {
                    // Reads follow the stub's write order: inXorY, then inLineNumber, then
                    // inPoint.
                    int inXorY = in.read_long();
                    int inLineNumber = in.read_long();
                    double inPoint = in.read_double();
                    result = target.line(inXorY, inLineNumber, inPoint);
                    OutputStream out = reply.createReply();
                    out.write_double(result);
                    return out;
                }

            case 8:
                if (operation.equals("linetype")) {
                    int inLineNumber = in.read_long();
                    int intResult = target.linetype(inLineNumber);
                    OutputStream out = reply.createReply();
                    out.write_long(intResult);
                    return out;
                }
            case 7:
                if (operation.equals("originX")) {
                    int inLineNumber = in.read_long();
                    result = target.originX(inLineNumber);
                    OutputStream out = reply.createReply();
                    out.write_double(result);
                    return out;
                }

                if (operation.equals("originY")) {
                    int inLineNumber = in.read_long();
                    result = target.originY(inLineNumber);
                    OutputStream out = reply.createReply();
                    out.write_double(result);
                    return out;
                }
            }
            throw new BAD_OPERATION();
        } catch (SystemException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new UnknownException(ex);
        }
    }

    public void deactivate() {
        _orb().disconnect(this);
        _set_delegate(null);
        target = null;
    }

    public Remote getTarget() {
        return target;
    }

    public String[] _ids() {
        return _type_ids;
    }

    public org.omg.CORBA.ORB orb() {
        return _orb();
    }

    public org.omg.CORBA.Object thisObject() {
        return this;
    }

    public void orb(org.omg.CORBA.ORB orb) {
        orb.connect(this);
    }

    public void setTarget(Remote target) {
        // Throws ClassCastException unless the object is a Test3.
        this.target = (Test3) target;
    }

    /**
     * Same repository id as the stub's, so client and tie name the same type.
     */
    private static final String[] _type_ids = {
        "RMI:org.pelrerio.gnuplot.Test3Interface:0000000000000000"
    };

    private Test3 target = null;
}

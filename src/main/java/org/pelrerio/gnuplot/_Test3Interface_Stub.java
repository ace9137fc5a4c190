package org.pelrerio.gnuplot;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

/**
 * Client-side proxy for Test3Interface. Each call either goes over the ORB to a remote servant or,
 * when the ORB reports the target as local, calls the servant directly in this process.
 */
public class _Test3Interface_Stub extends Stub implements Test3Interface {

    public String[] _ids() {
        return _type_ids;
    }

    /**
     * Must match the repository id in _Test3_Tie so both ends are treated as the same interface.
     */
    private static final String[] _type_ids = {
        "RMI:org.pelrerio.gnuplot.Test3Interface:0000000000000000"
    };

    /**
     * The operation name "line" must match the tie's switch exactly. The interface declares no
     * application exceptions, so any user exception in the reply comes back only as an
     * UnexpectedException carrying its repository id. A RemarshalException reissues the whole call
     * with the same arguments.
     */
    public double line(int inXorY, int inLineNumber, double inPoint)
            throws java.rmi.RemoteException {
        // Util.isLocal is checked on every call, so one stub serves both colocated and remote
        // targets.
        if (!Util.isLocal(this)) {
            try {
                OutputStream _out = null;
                InputStream _in = null;
                // _in is still null if the failure comes before _invoke returns, and it is passed
                // to _releaseReply in finally either way.
                try {
                    // get the output stream from the superclass
                    _out = _request("line", true);

                    // marshal parameters to the servant
                    _out.write_long(inXorY);
                    // A Java int goes out as a 32-bit IDL long. The tie reads inXorY, inLineNumber
                    // and inPoint in this order, so reordering the writes on only one side
                    // misreads every argument.
                    _out.write_long(inLineNumber);
                    _out.write_double(inPoint);

                    // invoke the servant
                    _in = _invoke(_out);

                    // pull out the result and return it
                    return _in.read_double();
                } catch (ApplicationException _exception) {
                    // get the input stream and ready it
                    // unmarshalling exception
                    _in = _exception.getInputStream();

                    // get the repository id of the exception
                    String _id = _in.read_string();

                    // throw the exception back to the client
                    throw new UnexpectedException(_id);
                } catch (RemarshalException _exception) {
                    // if remarshal wants us to, try the invocation again
                    return line(inXorY, inLineNumber, inPoint);
                } finally {
                    // release the reply
                    _releaseReply(_in);
                }
            } catch (SystemException _exception) {
                // ORB and transport failures arrive as SystemException and are mapped to the
                // RemoteException that callers of the interface declare.
                throw Util.mapSystemException(_exception);
            }
        } else {
            // this is a local call
            ServantObject so = _servant_preinvoke("line", _type);
            // A null ServantObject means the local servant cannot be used for this call;
            // reentering the method lets Util.isLocal choose the path again.
            if (so == null) {
                return line(inXorY, inLineNumber, inPoint);
            }

            // The arguments and the result are primitives, so nothing is copied on the way in or
            // out; only a thrown object is copied below.
            try {
                // get this servant
                Test3Interface __servant = (Test3Interface) so.servant;

                // invoke the servant's corresponding method
                return __servant.line(inXorY, inLineNumber, inPoint);
            } catch (Throwable _exception) {
                // copy the Throwable and wrap it into the exception
                // the client expects
                _exception = (Throwable) Util.copyObject(_exception, _orb());
                // The copy keeps by-value semantics, so the caller never holds the servant's own
                // exception object.
                throw Util.wrapException(_exception);
            } finally {
                // release the servant
                _servant_postinvoke(so);
            }
        }
    }

    /**
     * One int goes out and one int (IDL long) comes back; the tie must answer with write_long to
     * match read_long here.
     */
    public int linetype(int inLineNumber) throws java.rmi.RemoteException {
        if (!Util.isLocal(this)) {
            try {
                OutputStream _out = null;
                InputStream _in = null;
                try {
                    // get the output stream from the superclass
                    _out = _request("linetype", true);

                    // marshal parameters to the servant
                    _out.write_long(inLineNumber);

                    // invoke the servant
                    _in = _invoke(_out);

                    // pull out the result and return it
                    return _in.read_long();
                } catch (ApplicationException _exception) {
                    // get the input stream and ready it
                    // unmarshalling exception
                    _in = _exception.getInputStream();

                    // get the repository id of the exception
                    String _id = _in.read_string();

                    // throw the exception back to the client
                    throw new UnexpectedException(_id);
                } catch (RemarshalException _exception) {
                    // if remarshal wants us to, try the invocation again
                    return linetype(inLineNumber);
                } finally {
                    // release the reply
                    _releaseReply(_in);
                }
            } catch (SystemException _exception) {
                throw Util.mapSystemException(_exception);
            }
        } else {
            // this is a local call
            ServantObject so = _servant_preinvoke("linetype", _type);
            if (so == null) {
                return linetype(inLineNumber);
            }

            try {
                // get this servant
                Test3Interface __servant = (Test3Interface) so.servant;

                // invoke the servant's corresponding method
                return __servant.linetype(inLineNumber);
            } catch (Throwable _exception) {
                // copy the Throwable and wrap it into the exception
                // the client expects
                _exception = (Throwable) Util.copyObject(_exception, _orb());
                throw Util.wrapException(_exception);
            } finally {
                // release the servant
                _servant_postinvoke(so);
            }
        }
    }

    /**
     * Same pattern as linetype, but the reply is a double, so read_double here has to match the
     * tie's write_double.
     */
    public double originX(int inLineNumber) throws java.rmi.RemoteException {
        if (!Util.isLocal(this)) {
            try {
                OutputStream _out = null;
                InputStream _in = null;
                try {
                    // get the output stream from the superclass
                    _out = _request("originX", true);

                    // marshal parameters to the servant
                    _out.write_long(inLineNumber);

                    // invoke the servant
                    _in = _invoke(_out);

                    // pull out the result and return it
                    return _in.read_double();
                } catch (ApplicationException _exception) {
                    // get the input stream and ready it
                    // unmarshalling exception
                    _in = _exception.getInputStream();

                    // get the repository id of the exception
                    String _id = _in.read_string();

                    // throw the exception back to the client
                    throw new UnexpectedException(_id);
                } catch (RemarshalException _exception) {
                    // if remarshal wants us to, try the invocation again
                    return originX(inLineNumber);
                } finally {
                    // release the reply
                    _releaseReply(_in);
                }
            } catch (SystemException _exception) {
                throw Util.mapSystemException(_exception);
            }
        } else {
            // this is a local call
            ServantObject so = _servant_preinvoke("originX", _type);
            if (so == null) {
                return originX(inLineNumber);
            }

            try {
                // get this servant
                Test3Interface __servant = (Test3Interface) so.servant;

                // invoke the servant's corresponding method
                return __servant.originX(inLineNumber);
            } catch (Throwable _exception) {
                // copy the Throwable and wrap it into the exception
                // the client expects
                _exception = (Throwable) Util.copyObject(_exception, _orb());
                throw Util.wrapException(_exception);
            } finally {
                // release the servant
                _servant_postinvoke(so);
            }
        }
    }

    /**
     * Mirrors originX. "originY" has the same length as "originX", so the tie tells them apart
     * only by the full string compare.
     */
    public double originY(int inLineNumber) throws java.rmi.RemoteException {
        if (!Util.isLocal(this)) {
            try {
                OutputStream _out = null;
                InputStream _in = null;
                try {
                    // get the output stream from the superclass
                    _out = _request("originY", true);

                    // marshal parameters to the servant
                    _out.write_long(inLineNumber);

                    // invoke the servant
                    _in = _invoke(_out);

                    // pull out the result and return it
                    return _in.read_double();
                } catch (ApplicationException _exception) {
                    // get the input stream and ready it
                    // unmarshalling exception
                    _in = _exception.getInputStream();

                    // get the repository id of the exception
                    String _id = _in.read_string();

                    // throw the exception back to the client
                    throw new UnexpectedException(_id);
                } catch (RemarshalException _exception) {
                    // if remarshal wants us to, try the invocation again
                    return originY(inLineNumber);
                } finally {
                    // release the reply
                    _releaseReply(_in);
                }
            } catch (SystemException _exception) {
                throw Util.mapSystemException(_exception);
            }
        } else {
            // this is a local call
            ServantObject so = _servant_preinvoke("originY", _type);
            if (so == null) {
                return originY(inLineNumber);
            }

            try {
                // get this servant
                Test3Interface __servant = (Test3Interface) so.servant;

                // invoke the servant's corresponding method
                return __servant.originY(inLineNumber);
            } catch (Throwable _exception) {
                // copy the Throwable and wrap it into the exception
                // the client expects
                _exception = (Throwable) Util.copyObject(_exception, _orb());
                throw Util.wrapException(_exception);
            } finally {
                // release the servant
                _servant_postinvoke(so);
            }
        }
    }

    // interface handed to the ORB when looking up a local servant
    private static Class _type = Test3Interface.class;
}

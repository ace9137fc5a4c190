/*
 * Swing panel that drives a gnuplot process, feeding commands to its stdin. One daemon thread
 * queues stderr lines for append. Another reads PNG images from stdout and paints them. append
 * sends a print marker after each newline-terminated command and gathers stderr lines until the
 * marker comes back. replot switches the terminal to PNG at the panel's size, replots, then
 * switches back, and replot_pending (guarded by the panel's monitor) keeps at most one image in
 * flight plus one queued request. export can also publish static methods over CORBA, so gnuplot
 * can import them as functions and a servant dispatches the calls back by name.
 */
package org.pelrerio.gnuplot;

import java.awt.Graphics;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class GNUplot extends javax.swing.JPanel implements java.io.Serializable {

	/**
	 * When set, gets state-change messages from replot and the image thread.
	 */
	private PrintStream debugStream = null;
	/**
	 * When set, gets every command sent and every stderr line drained by append or the timeout
	 * task.
	 */
	private PrintStream traceStream = null;
	private final boolean synchronize = true;

	/**
	 * Filled only by the stderr thread, and consumed by append and the replot timeout.
	 */
	private java.util.concurrent.LinkedBlockingQueue<String> errqueue = new java.util.concurrent.LinkedBlockingQueue<String>();

	private Process proc;
	private java.awt.image.BufferedImage img;

	private java.io.OutputStreamWriter outstream;
	private java.io.BufferedReader errstream;
	private int replot_pending = 0;

	/**
	 * Strings queued here are sent ahead of the next replot's terminal commands.
	 */
	private java.util.LinkedList pending_commands = new java.util.LinkedList();

	// JACORB STUFF
	
	class IllegalParameterException extends Exception {}

	/**
	 * Staged once when the class loads and shared by every panel.
	 */
	private static PackagedProgram packaged_gnuplot = new PackagedProgram();
	private static java.util.Timer timeout_timer = new java.util.Timer(true);
	/**
	 * Set by replot and cancelled by the image thread when a PNG arrives.
	 */
	private java.util.TimerTask timeout_task = null;

	private org.omg.CORBA.ORB orb;
	private String corba_ior;

        private java.util.ArrayList<Method> exported_methods = new java.util.ArrayList<Method>();

	/**
	 * Filled by CORBA_init for double and int only, and export rejects any other type.
	 */
	private HashMap<Class, org.omg.CORBA.TypeCode> typecode = new HashMap<Class, org.omg.CORBA.TypeCode>();

	class GNUplotServant extends org.omg.PortableServer.DynamicImplementation {

		public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte []objectid)
		{
			return new String[] { "IDL:omg.org/CORBA/Object:1.0"};
		}

		/**
		 * Dispatches to the first exported method whose name equals the operation. Each argument
		 * Any is typed from the method's parameters, request.arguments fills them, and the results
		 * are unboxed into Java values.
		 */
		public void invoke(org.omg.CORBA.ServerRequest request) {
		
			for (Method method : exported_methods) {
                        // the method to be run to match the one invoked

				if (method.getName().equals(request.operation())) {
					Class [] parameter_types = method.getParameterTypes();
					org.omg.CORBA.NVList param_list;

					param_list = orb.create_list(parameter_types.length);

					org.omg.CORBA.Any[] corba_params = new org.omg.CORBA.Any[parameter_types.length];
					for (int i = 0; i < parameter_types.length; i++) {

						corba_params[i] = orb.create_any();

						corba_params[i].type(typecode.get(parameter_types[i]));

						param_list.add_value( null, corba_params[i], org.omg.CORBA.ARG_IN.value);
					}

					request.arguments(param_list);

					Object[] params = new Object[parameter_types.length];
					for (int i = 0; i < parameter_types.length; i++) {

						// A Java int travels as a CORBA long, which is 32 bits.
						if (parameter_types[i].equals(double.class)) {
							params[i] = new Double(corba_params[i].extract_double());
						}
						else if (parameter_types[i].equals(int.class)) {
							params[i] = new Integer(corba_params[i].extract_long());
						}
						else {
							System.err.println("SCREAM!");
						}
					}

					Object result = null;

					try {
						// The receiver is null, so only static methods can run, and any failure
						// goes back to the caller as CORBA UNKNOWN.
						result = method.invoke(null, params);
					}
					catch (Exception ex) {
						System.err.println(Arrays.toString(parameter_types));
						System.err.println(Arrays.toString(params));
						ex.printStackTrace();
						throw new org.omg.CORBA.UNKNOWN(ex.toString());
					}

					org.omg.CORBA.Any corba_result = orb.create_any();
					
					if (method.getReturnType().equals(double.class)) {
						corba_result.insert_double((Double) result);
					}
					else if (method.getReturnType().equals(int.class)) {
						corba_result.insert_long((Integer) result);
					}
					else {
						System.err.println("SCREAM!");
					}

					request.set_result(corba_result);

					return;
				}
			}

			// No exported method has the requested name.
			throw new org.omg.CORBA.BAD_OPERATION();
		}
	}

	public GNUplot() {
		this(new String [] {"gnuplot"}, null);
	}

	public GNUplot(String [] command) {
		this(command, null);
	}

	/**
	 * Launches with the inherited environment, and an IOException ends the JVM.
	 */
	private static Process start_local_process(String[] command, String [] environment) {

		Process proc = null;

		try {
			proc = Runtime.getRuntime().exec(command, null);
		} catch (java.io.IOException ex) {
			ex.printStackTrace();
			System.exit(1);
		}

		return proc;
	}

	/**
	 * The process comes from the staged packaged executable whatever the arguments are.
	 */
	public GNUplot(String [] command, String [] environment) {
		this(packaged_gnuplot.exec());
	}

        /**
         * Sets JacORB properties that keep the ORB on the loopback address, activates the root
         * POA, registers the servant and keeps its IOR string for export's import command.
         */
        private void CORBA_init() { 
		String[] args = {};
		java.util.Properties props = System.getProperties();
		props.put("jacorb.log.default.verbosity", "0");
		props.put("jacorb.home", "/home/jdoe/jacorb-2.3.1");
		props.put("OAIAddr", "127.0.0.1");
		props.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
		orb = org.omg.CORBA.ORB.init(args, props);

		org.omg.PortableServer.POA rootPOA = null;

        	try {
			rootPOA = org.omg.PortableServer.POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
			org.omg.PortableServer.POAManager poaMgr = rootPOA.the_POAManager();
			poaMgr.activate();

			// create daemon implementation, and a server side reference for it
			GNUplotServant servant = new GNUplotServant();
			// holds object id
			byte[] objid = rootPOA.activate_object(servant);
			org.omg.CORBA.Object obj = rootPOA.id_to_reference(objid);
			corba_ior = orb.object_to_string(obj);

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		// These run even when the POA setup above threw.
		typecode.put(double.class, orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_double));
		typecode.put(int.class, orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_long));
	}

	/**
	 * Starts both reader threads before the writer. The first command leaves gnuplot drawing
	 * nothing until replot picks PNG, and it sits in the writer's buffer until the next flush.
	 */
	public GNUplot(Process proc_in) {

		proc = proc_in;

		errstream = new java.io.BufferedReader(new java.io.InputStreamReader(proc.getErrorStream()));

		Thread err_thread = new Thread() {

			public void run() {

				try {
					String line;
					while ((line = errstream.readLine()) != null) {

						try {
							errqueue.put(line);
						}
						catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}

					errstream.close();
				}
				catch (java.io.IOException ex) {
					ex.printStackTrace();
					// A closed stream ends the whole JVM, while other read errors only stop this
					// thread.
					if (ex.getMessage().equals("Stream closed")) {
						System.exit(1);
					}
				}
			}
		};

		err_thread.setDaemon(true);
		err_thread.start();

		Thread out_thread = new Thread() {

			public void run() {
				boolean running = true;

				while (running) {

					java.awt.image.BufferedImage newimg = null;

					try {
						// Blocks until one full PNG has been read from gnuplot's stdout.
						newimg = readPNG(proc.getInputStream());
						if (debugStream != null)
							debugStream.println("ImageIO.read");

						timeout_task.cancel();

						// A PNG that fails to decode clears the pending state without repainting.
						if (newimg == null) {
							// An image that fails to decode still ends the replot in flight.
							synchronized (GNUplot.this) {
								replot_pending = 0;
							}
							continue;
						}
					}
					catch (java.io.IOException ex) {
						// EOF or a bad header stops image reading for good.
						ex.printStackTrace();
						System.err.println("Halting GNUplot PNG read thread");
						running = false;

						continue;
					}

					// Track maximum dimensions in this repaint

					int paintWidth, paintHeight;

					// Repaints the union of the old and new sizes, so a shrink also clears the old
					// area: old 800x600 and new 640x480 repaint 800x600.
					if (img != null) {
						paintWidth = Math.max(img.getWidth(), newimg.getWidth());
						paintHeight = Math.max(img.getHeight(), newimg.getHeight());
					}
					else {
						paintWidth = newimg.getWidth();
						paintHeight = newimg.getHeight();
					}

					// The panel's lock keeps img and replot_pending in step with paint and replot.
					synchronized (GNUplot.this) {
						img = newimg;
						GNUplot.this.repaint(0, 0, 0, paintWidth, paintHeight);

						if (debugStream != null)
							debugStream.println("replot_pending=0");

						// A replot asked for while this one was in flight starts now.
						if (replot_pending == 2) {
							replot_pending = 0;
							replot();
						}
						else
							replot_pending = 0;
					}
				}

				return;
			}
		};

		out_thread.setDaemon(true);
		out_thread.start();

		outstream = new java.io.OutputStreamWriter(proc.getOutputStream());

		transmit("set term unknown\n");
	}

	/**
	 * Only buffers the text, which reaches gnuplot at the next flush.
	 */
	private void transmit(String str) {

		try {
			outstream.append(str);

			if (traceStream != null)
				traceStream.print(str);
		}
		catch (java.io.IOException ex) {
			// Broken pipe, what can you do?
			ex.printStackTrace();
		}
	}

	public void setTraceStream(PrintStream traceStream) {
		this.traceStream = traceStream;
	}

	public void setDebugStream(PrintStream debugStream) {
		this.debugStream = debugStream;
	}

	/**
	 * Text without a trailing newline is just buffered and gives null, which lets export build one
	 * command in pieces. With a newline, a random marker is printed after the command, and every
	 * stderr line before the marker's echo is collected and returned, or null if there were none.
	 */
	public synchronized String append(String str) {

		if (str.endsWith("\n")) {
			String syncString = randomString();
			String returnString = null;

			transmit(str);
			transmit("print \"" + syncString + "\"\n");
			flush();

			try {
				String line;

				// take never yields null, so only the marker or an interrupt ends the loop.
				while ((line = errqueue.take()) != null) {

					if (traceStream != null)
						traceStream.println(line);

					if (line.endsWith(syncString)) {
						if (returnString != null)
							System.err.println(returnString);
						return returnString;
					}

					// A pager prompt is stripped from the line and another marker print is sent,
					// so a marker echo can still follow.
					if (line.startsWith("Press return for more: ")) {
						line = line.substring("Press return for more: ".length());
						transmit("print \"" + syncString + "\"\n");
						flush();
					}

					if (returnString == null)
						returnString = new String();

					returnString = returnString + line + "\n";
				}
			}
			catch (InterruptedException ex) {
				ex.printStackTrace();
				// Restores the interrupt flag before giving null.
				Thread.currentThread().interrupt();
			}

			return null;
		}
		else {
			transmit(str);
			return null;
		}
	}

	/**
	 * Pushes buffered commands to gnuplot, and a pipe-closing error ends the JVM.
	 */
	public void flush() {

		try {
			outstream.flush();
		}
		catch (java.io.IOException ex) {
			ex.printStackTrace();
			if (ex.getMessage().equals("The pipe is being closed"))
				System.exit(1);
		}
	}

	public synchronized void replot() {

		// replot_pending's values:
		//   0 means there is no replot currently pending
		//   1 means a paint has been requested but is not received
		//   2 means a paint has been requested, not received and another one is needed
		//  -1 means we have tried to paint but have zero dimensions

		if (replot_pending == 0) {
			// Starts a new image only from state 0; state 1 becomes 2, and any other state just
			// logs.
			java.awt.Rectangle bounds = GNUplot.this.getBounds();

			// Zero dimensions: wait for the next paint to retry.

			if (bounds.width == 0 || bounds.height == 0) {
				replot_pending = -1;
				return;
			}

			if (bounds.width > 0 && bounds.height > 0) {

				if (pending_commands.size() > 0 || img == null) {
				}
				
				// Set before sending, so replot calls made before the image arrives turn it into
				// 2.
				replot_pending = 1;

				if (debugStream != null)
					debugStream.println("replot_pending=1 (was 0)");

				if (pending_commands.size() > 0) {
					while (pending_commands.size() > 0)
						transmit((String) pending_commands.removeFirst());
				}

				// If no image arrives within 5 seconds, queued stderr lines are drained to the
				// trace stream once no append is waiting for its marker among them.
				timeout_task = new java.util.TimerTask() {
					public void run() {
						System.err.println("GNUplot java timeout!");

						String line;

						synchronized (GNUplot.this) {
							while ((line = errqueue.poll()) != null) {

								if (traceStream != null)
									traceStream.println(line);
							}
						}
					}
				};

				// The task fires after 5 seconds unless the image thread cancels it first.
				timeout_timer.schedule(timeout_task, 5 * 1000);

				// The PNG exactly matches the panel, so paint's size check stops asking; a 640x480
				// panel sends size 640,480.
				transmit("set term png font cmr10 enhanced size " + bounds.width + "," + bounds.height + "\n");

				transmit("replot\n");
				transmit("set term unknown\n");
				flush();
			}
		}
		else if (replot_pending == 1) {
			replot_pending = 2;

			if (debugStream != null)
				debugStream.println("replot_pending=2 (was 1)");
		}
		else {
			if (debugStream != null)
				debugStream.println("replot_pending still 2");
		}
	}

	/**
	 * Lazily starts the ORB, then accepts only int and double return and parameter types. It sends
	 * gnuplot an import, for example import double f(double,int) from corba "<ior>", where
	 * Class.toString gives bare primitive names.
	 */
	public void export(final Method method) throws IllegalParameterException {

		Class [] parameter_types = method.getParameterTypes();

		if (orb == null) {
			CORBA_init();
		}

		if (typecode.get(method.getReturnType()) == null)
			throw new IllegalParameterException();

		for (int i = 0; i < parameter_types.length; i++)
			if (typecode.get(parameter_types[i]) == null)
				throw new IllegalParameterException();

		exported_methods.add(method);

		append("import " + method.getReturnType().toString() + " " + method.getName() + "(");
		for (int i = 0; i < parameter_types.length; i++) {
			if (i > 0)
				append(",");
			append(parameter_types[i].toString());
		}
		// Only this last piece ends with a newline, so append waits here for gnuplot's reply.
		append(") from corba " + "\"" + corba_ior + "\"" + "\n");
	}


	// This method is overridden so we can draw the image stored in img
	public synchronized void paint(Graphics g) {
	
		// Draws the last image at the origin, and a size mismatch with the panel triggers a
		// replot.
		if (img != null) {
		
			g.drawImage(img, 0, 0, null);

			java.awt.Rectangle bounds = GNUplot.this.getBounds();

			if (debugStream != null)
				debugStream.println("painting " + bounds);

			if (bounds.width != img.getWidth() || bounds.height != img.getHeight()) {

				// We must make sure img always matches paint size

				replot();
			}
		}
		else if (replot_pending == -1) {
			// A replot put off for zero size in state -1 is retried now that the panel paints.
			replot_pending = 0;
			replot();
		}
	}

	/**
	 * Hex of a random long, up to 16 digits, used as a marker that ordinary output is unlikely to
	 * end with.
	 */
	private String randomString() {

		return Long.toHexString(new java.util.Random().nextLong());
	}

	// ImageIO.read tries to read all available data.  This causes it to hang
	// on an interactive data source.  So we read directly out of the PNG
	// stream.  It's not that hard...

	private java.awt.image.BufferedImage readPNG(java.io.InputStream stream) throws java.io.IOException {

		// The standard PNG signature, which the stream must begin with.
		byte header[] = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' };
		int length = 0, type = 0;

		// We will store the image bytes as a dynamically-sized ArrayList<Byte>,
		// then recreate it as a byte[] so we can call ImageIO.read, which wants
		// an input stream.  Maybe there's a simpler way.

		ArrayList image_buffer = new ArrayList<Byte>();

		// First the magic PNG header

		for (int c = 0; c < header.length; c++) {
			int nextbyte = stream.read();

			if (nextbyte == -1)
				throw new java.io.EOFException();

			if ((byte) nextbyte != header[c])
				throw new java.io.IOException("no PNG header");

			image_buffer.add(new Byte(header[c]));
		}

		// Now a series of chunks, ending with the IEND section

		while (type != 0X49454E44 /* IEND */) {

			// Read in chunk length

			length = 0;

			// Big-endian length: bytes 00 00 00 0D give 13, so 17 more bytes follow the type,
			// counting the 4 CRC bytes.
			for (int c = 0; c < 4; c++) {
				int b = stream.read();

				image_buffer.add(new Byte((byte) b));

				length = length * 256 + b;
			}

			// Read in chunk type code

			type = 0;

			for (int c = 0; c < 4; c++) {
				byte b = (byte) stream.read();

				// A chunk type byte outside 0x41..0x7a means the stream is out of step.
				if (b < 0x41 || b > 0x7a) /* A-Z, a-z */
					throw new java.io.IOException("corrupt PNG chunk header");

				image_buffer.add(new Byte(b));

				type = type * 256 + b;
			}

			// Read length bytes, plus 4 bytes CRC

			for (int c = 0; c < length + 4; c++) {
				// The loop ends only after the IEND chunk and its CRC, so no bytes of a following
				// image are taken.
				image_buffer.add(new Byte((byte) stream.read()));
			}
		}

		byte [] image_bytes = new byte[image_buffer.size()];
		for (int i = 0; i < image_bytes.length; i++)
			image_bytes[i] = (Byte) image_buffer.get(i);

		try {
			// The bytes of exactly one image are handed to ImageIO, and any failure gives null,
			// which the image thread skips.
			return javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image_bytes));
		}
		catch (java.lang.IllegalStateException ex) {
			// Underlying image stream died already
			return null;
		}
		catch (Exception ex) {
			// Sometimes ImageIO.read throws other exceptions.
			// Unless specifically caught above, we cannot
			// recover from this.
			System.err.println("caught");
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds uppercase hex for non-negative n by repeated division by 16, prepending each digit:
	 * 255 gives "FF", and 0 gives "0" because the do-while runs once.
	 */
	private String toHex(int n) {

		String h = "";
		int r = 0, q = 0;
		int nn = n;

		do {
			r = nn % 16;
			nn /= 16;

			switch(r) {
				case 10:
					h = "A" + h;
					break;
				case 11:
					h = "B" + h;
					break;
				case 12:
					h = "C" + h;
					break;
				case 13:
					h = "D" + h;
					break;
				case 14:
					h = "E" + h;
					break;
				case 15:
					h = "F" + h;
					break;
				default:
					h = r + h;
			}
		} while (nn > 0);

		return h;
	}
}

package org.pelrerio.gnuplot;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Extracts the bundled gnuplot binaries and fonts from the classpath into a fresh temp directory,
 * starts gnuplot from there, and deletes the directory at shutdown.
 */
public class PackagedProgram {

    private java.io.File stagingDir;
    private java.io.File executableFile = null;

    private void copyResourceFileToStagingDir(String src, String dest, long size)
        throws java.io.FileNotFoundException, java.io.IOException {

	java.io.InputStream in_stream = getClass().getResourceAsStream(src);
	if (in_stream == null) {
	    throw new java.io.FileNotFoundException();
	}

	java.io.File out_file = new java.io.File(stagingDir, dest);
	java.io.FileOutputStream out_stream = new java.io.FileOutputStream(out_file);

	java.nio.channels.ReadableByteChannel srcChannel = java.nio.channels.Channels.newChannel(in_stream);
	java.nio.channels.FileChannel dstChannel = out_stream.getChannel();

	// The listed size sets how many bytes are copied.
	dstChannel.transferFrom(srcChannel, 0, size);

	srcChannel.close();
	dstChannel.close();
    }

    private void makeExecutable(String filename) throws java.io.IOException {
	try {
	    // Copied files carry no execute bit, so the binary could not be started without this.
	    Process chmod = Runtime.getRuntime().exec(new String[] {"chmod", "a+x", stagingDir + "/" + filename});
	    chmod.waitFor();
	}
	catch (Exception ex) {
	    // Do nothing if the OS doesn't support chmod
	}
    }

    private void copyResourceDirToStagingDir(String resource_dir) {

	try {
	    Set<DirectoryEntry> entries = getResourceListing(getClass(), resource_dir);

	    Iterator<DirectoryEntry> itr = entries.iterator();
	    while (itr.hasNext()) {
		DirectoryEntry entry = itr.next();
	        copyResourceFileToStagingDir(resource_dir + entry.name, entry.name, entry.size);
	    }
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    private void setupBinaries() throws java.io.IOException {

	// Each instance gets its own directory.
	stagingDir = createTempDir();

	if (System.getProperty("os.name").startsWith("Windows")) {
	    copyResourceDirToStagingDir("bin/win32/");
	    executableFile = new java.io.File(stagingDir, "gnuplot.exe");
	}
	else {
	    copyResourceDirToStagingDir("bin/linux-x86/");
	    executableFile = new java.io.File(stagingDir, "gnuplot");
	    makeExecutable("gnuplot");
	}

	// Fonts share the directory that exec passes as GDFONTPATH.
	copyResourceDirToStagingDir("fonts/");
    }    

    PackagedProgram() {

	try {
	    setupBinaries();
	}
	catch (IOException ex) {
	    ex.printStackTrace();
	}

	// Clean up temp files

	Runtime.getRuntime().addShutdownHook(new Thread() {
	    public void run() {
		if (stagingDir != null)
		    recursiveDelete(stagingDir);
		stagingDir = null;
	    }
	});
    }

    protected void finalize() {
	if (stagingDir != null)
	    recursiveDelete(stagingDir);
	stagingDir = null;
    }

    public Process exec() {

	// Null when setup failed; the constructor only logs errors.
	if (executableFile == null)
	    return null;

	Process proc = null;

	ProcessBuilder processBuilder = new ProcessBuilder(executableFile.toString());

	// Working directory, library path and font path all point at the staging directory, where the
	// bundled gnuplot finds its libraries and fonts.
	processBuilder.directory(stagingDir);
	processBuilder.environment().put("LD_LIBRARY_PATH", stagingDir.toString());
	processBuilder.environment().put("GDFONTPATH", stagingDir.toString());

	try {
	    proc = processBuilder.start();
	} catch (java.io.IOException ex) {
	    ex.printStackTrace();
	    System.exit(1);
	}

	return proc;
    }

    //
    // Methods within this class for recursive deletion of a temp directory
    //

    /**
     * Creates a new, temporary directory within the system
     * temp directory.  The temp directory contains a randomly 
     * generated name, making the directory difficult to predict.
     * 
     * @return a <code>File</code> object representing the new, empty
     * directory
     * @throws IOException if the directory could not be created within
     * a reasonable number of attempts
     */
    private static java.io.File createTempDir() throws java.io.IOException {
        java.io.File sysTempDir = new java.io.File(System.getProperty("java.io.tmpdir"));

	// Try to guarantee a unique name within the temp directory.
	// Max out at 9 attempts before bailing.
        int maxAttempts = 9;
        int attemptCount = 0;

        java.io.File newTempDir;

        // Draws a new name on collision; at most 9 names are tried.
        do {
            attemptCount++;

            if (attemptCount > maxAttempts) {
                throw new java.io.IOException("The highly improbable has occurred! Failed to " +
                        "create a unique temporary directory after " + 
                        maxAttempts + " attempts.");
            }

            String dirName = UUID.randomUUID().toString();
            newTempDir = new java.io.File(sysTempDir, dirName);

        } while (newTempDir.exists());

        if (newTempDir.mkdirs()) {
            return newTempDir;
        } else {
            throw new java.io.IOException("Failed to create temp dir named " +
                    newTempDir.getAbsolutePath());
        }
    }

    /**
     * Recursively deletes the contents of the specified folder, and then deletes
     * the folder itself.
     * 
     * @param fileOrDir the anchoring File that specifies the directory to delete
     * @return true if the deletion was successful without any problems; false
     * if something went wrong during the delete operation.  Note that if something
     * is returned, the state of the file system has likely been changed.
     */
    private static boolean recursiveDelete(java.io.File fileOrDir) {

        // Children go first because File.delete fails on a non-empty directory; the first failure
        // stops the walk.
        if (fileOrDir.isDirectory()) {
           // recursively delete contents
            for (java.io.File innerFile : fileOrDir.listFiles()) {
                if (!recursiveDelete(innerFile)) {
		    return false;
                }
            }
        }

	return fileOrDir.delete();
    }

    private class DirectoryEntry {
	final String name;
	final long size;

	DirectoryEntry(String name, long size) {
	    this.name = name;
	    this.size = size;
	}
    }

    private Set<DirectoryEntry> getResourceListing(Class clazz, String path) throws URISyntaxException, IOException {

	Set<DirectoryEntry> result = new HashSet<DirectoryEntry>();
	URL dirURL = clazz.getResource(path);

	if (dirURL != null && dirURL.getProtocol().equals("file")) {
	    /* A file path: easy enough */

	    File [] files = new File(dirURL.toURI()).listFiles();
	    for (int i = 0; i < files.length; i++)
		result.add(new DirectoryEntry(files[i].getName(), files[i].length()));

	    return result;
	}

	if (dirURL == null) {
	    /* 
	     * In case of a jar file, we can't actually find a directory.
	     * Have to assume the same jar as clazz.
	     */
	    String me = clazz.getName().replace(".", "/")+".class";
	    dirURL = clazz.getClassLoader().getResource(me);
	}
    
	if (dirURL.getProtocol().equals("jar")) {
	    /* A JAR path */
	    String jarPath = dirURL.getPath().substring(5, dirURL.getPath().indexOf("!")); /* strip out only the JAR file */
	    // Undoes URL escapes such as %20 so the file can be opened.
	    JarFile jar = new JarFile(URLDecoder.decode(jarPath, "UTF-8"));
	    Enumeration<JarEntry> entries = jar.entries(); /* gives ALL entries in jar file */

	    // We must convert package names to directory notation
	    String package_prefix = clazz.getPackage().getName().replace(".", "/");
 
	    // Entries are searched under the class's package directory, e.g.
	    // "org/pelrerio/gnuplot/bin/win32/".
	    String strip_prefix = package_prefix + "/" + path;

	    while(entries.hasMoreElements()) {
		JarEntry entry = entries.nextElement();
		String name = entry.getName();

		if (name.startsWith(strip_prefix)) {

		    String short_name = name.substring(strip_prefix.length());

		    // Only the first path segment is kept, so a subdirectory appears under its own name.
		    int checkSubdir = short_name.indexOf("/");
		    if (checkSubdir >= 0) {
		    // if it is a subdirectory, we just return the directory name
			short_name = short_name.substring(0, checkSubdir);
		    }

		    // The directory's own entry leaves an empty name.
		    if (!short_name.equals("")) {
			// Java puts an entry for the directory itself
			result.add(new DirectoryEntry(short_name, entry.getSize()));
		    }
		}
	    }

	    jar.close();
	    return result;
	}

	throw new UnsupportedOperationException("Cannot list files for URL "+dirURL);
    }
}

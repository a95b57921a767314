/*
 * Saves the file parts of a multipart POST to disk. doPost gets the parts through ServletTools,
 * wraps each non-form part in a FileItemLocator and passes it to dumpLocator. dumpLocator builds a
 * directory for each client address below the temp directory read in init, and writes the content
 * there under a timestamped name. init must run before any request, because tempdir is set only
 * there.
 */
package de.obvara.servlet.common;

import de.obvara.tools.http.locator.FileItemLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload2.core.FileItem;

/**
 * A servlet that saves each uploaded file of a multipart request to an upload
 * directory below the servlet context temp directory, grouped by the remote
 * address of the client.
 */
public class FileUploadServlet extends HttpServlet {

	private final static ILogger Log = PACKAGE.Log;

	/**
	 * Container temp directory, read from the standard servlet context attribute in init. Every
	 * dump directory is created beneath it.
	 */
	private java.io.File tempdir;

	protected void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		List items = ServletTools.getMultipartItems(req);
		// A null list means the request is not multipart, so the method only logs and returns
		// without writing to the response.
		if (items == null) {
			Log.log(Level.INFO, "error: not a multipart request");
			return;
		}
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			FileItem item = (FileItem) iter.next();
			// Form fields are skipped; only uploaded file parts reach dumpLocator.
			if (!item.isFormField()) {
				dumpLocator(req, new FileItemLocator(item));
			}
		}
	}

	protected void dumpLocator(HttpServletRequest req, ILocator locator)
			throws IOException {
		// A new formatter is built on each call, and its millisecond timestamp becomes the file
		// name prefix, so a client file "a.txt" is stored as "<timestamp>-a.txt".
		SimpleDateFormat f = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
		File dir;
		if (req.getRemoteAddr() == null) {
			dir = new File(tempdir, "upload/unknown");
		} else {
			dir = new File(tempdir, "upload/" + req.getRemoteAddr());
		}
		// Creates "upload" and the client subdirectory on first use; the boolean result is not
		// checked before saving.
		dir.mkdirs();
		String unique = f.format(new Date());
		String name = unique + "-" + getBaseName(locator.getTypedName());
		File file = new File(dir, name);
		Log.log(Level.INFO, "create dump at " + file.getAbsolutePath());
		LocatorTools.save(locator, file);
	}

	private static String getBaseName(String name) {
		// A null name is passed through, and string concatenation in dumpLocator then makes the
		// file name end in "-null".
		if (name == null) {
			return null;
		}
		// Uses whichever separator comes last, so both slash and backslash client paths are
		// stripped. For "C:\docs\a.txt" the index is 7 and the result is "a.txt"; a name without a
		// separator gives -1 and is returned whole.
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(index + 1);
	}

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		tempdir = (java.io.File) config.getServletContext().getAttribute(
				"javax.servlet.context.tempdir");
	}
}

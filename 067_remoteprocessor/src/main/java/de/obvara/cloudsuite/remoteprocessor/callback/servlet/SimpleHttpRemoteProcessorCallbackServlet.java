package de.obvara.cloudsuite.remoteprocessor.callback.servlet;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A very simple servlet for RemoteProcessorCallback results.
 * <p>
 * The results are stored in a directory per session, as returned by
 * {@link #getSessionId(HttpServletRequest)}.
 *
 */
public class SimpleHttpRemoteProcessorCallbackServlet extends CommonHttpRemoteProcessorCallbackServlet {

	/**
	 * One result directory per HTTP session, so results of different sessions are kept apart.
	 */
	protected String getSessionId(HttpServletRequest request) throws IOException {
		return request.getSession().getId();
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// getRealPath can return null when the web application is not unpacked on disk.
		String resultDirPath = getServletContext().getRealPath("result");
		resultDirPath = FileTools.withTrailingSeparator(resultDirPath) + getSessionId(request);
		File resultDir = new File(resultDirPath);
		resultDir.mkdirs();
		// Documents are read at indices 0, 1, 2, ... until the first index without a stream
		// result, so a gap stops the loop.
		int i = 0;
		while (true) {
			InputStream in = getDocumentResultStream(request, i);
			if (in == null) {
				break;
			}
			String filename = getDocumentResultName(request, i);
			// only the plain name, so results stay inside the result directory
			File file = new File(resultDir, new File(filename).getName());
			try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
				StreamTools.copyStream(in, out);
			}
			i++;
		}
	}
}

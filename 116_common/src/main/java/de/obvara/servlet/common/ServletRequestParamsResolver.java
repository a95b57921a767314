package de.obvara.servlet.common;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletRequest;

import org.apache.commons.fileupload2.core.FileItem;

/**
 * An resolver class to provide access multipart and regular request parameters
 * of a {@link ServletRequest} instance for the expression language.
 * <p>
 * If the request turns out to be a multipart request, the parameter content is
 * normalized to contain the name only for file parameters. Additionally trimmed
 * regarding any path information.
 */
public class ServletRequestParamsResolver implements IStringEvaluator {

	private final ServletRequest request;

	public ServletRequestParamsResolver(ServletRequest request) {
		super();
		this.request = request;
	}

	public Object evaluate(String expr, IArgs context)
			throws EvaluationException {
		try {
			// Multipart parts take precedence over ordinary parameters. The first part whose field
			// name matches wins.
			List items = ServletTools.getMultipartItems(request);
			if (items != null) {
				Iterator iter = items.iterator();
				while (iter.hasNext()) {
					FileItem item = (FileItem) iter.next();
					if (expr.equals(item.getFieldName())) {
						if (item.isFormField()) {
							return item.getString();
						} else {
							// File parts yield only the client-supplied file name with any path
							// stripped, never the content.
							return FileTools.trimPath(FileTools.getFileName(item
									.getName()));
						}
					}
				}
			}
		} catch (IOException e) {
		}
		// Reached when no part matches, when the request is not multipart, or when reading the
		// parts failed with an IOException.
		return request.getParameter(expr);
	}

}

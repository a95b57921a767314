/*
 * Streams printer output from a locator into an HTTP response and names the download in a
 * Content-Disposition header. Callers must set the locator, and the format used for the content
 * type, before customize and write run, or those calls fail on null. The write method copies the
 * located stream to the output, then closes the stream and deletes the located resource. When the
 * extension flag is set, customize appends .pdf to the locator's name whatever the format is.
 */
package de.obvara.documents.aspect.type.printer;

import de.obvara.document.aspect.IStreamingAspect;
import de.obvara.document.aspect.common.CommonAspect;
import de.obvara.document.aspect.common.CommonAspectType;
import de.obvara.document.model.IDocument;
import de.obvara.tools.jaxrs.IResponseCustomizer;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrinterAspect extends CommonAspect implements IStreamingAspect, IResponseCustomizer {

	private String format;

	private ILocator locator;

	private Boolean isFileExtnRequired = false;

	public PrinterAspect(CommonAspectType aspectType, IDocument document) {
		super(aspectType, document);
	}

	@Override
	public void customize(Response.ResponseBuilder builder) {
		String fileExtension = ".pdf";
		String fileName = this.locator.getName();
		// The extension is added only when flagged and a name exists, so a name of report with the
		// flag true gives report.pdf.
		if (this.isFileExtnRequired && fileName != null) {
			fileName = fileName.concat(fileExtension);
		}
		builder.header(HttpHeaders.CONTENT_DISPOSITION, "filename=\"" + fileName + "\"");
	}

	@Override
	public String getContentType() {
		// The format is used as the media subtype, so a format of pdf gives application/pdf.
		return "application/" + getFormat();
	}

	public String getFormat() {
		return this.format;
	}

	public Boolean getIsFileExtnRequired() {
		return this.isFileExtnRequired;
	}

	public ILocator getLocator() {
		return this.locator;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setIsFileExtnRequired(Boolean isFileExtnRequired) {
		this.isFileExtnRequired = isFileExtnRequired;
	}

	public void setLocator(ILocator iLocator) {
		this.locator = iLocator;
	}

	@Override
	public void write(OutputStream os) throws IOException {
		InputStream inputStream = null;
		try {
			inputStream = getLocator().getInputStream();
			StreamTools.copy(inputStream, os);
			os.flush();
		} finally {
			// The stream is closed before the located resource is deleted, and both steps run even
			// if copying throws.
			StreamTools.close(inputStream);
			getLocator().delete();
		}
	}
}

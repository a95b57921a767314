package com.rentatix.application.pdf.form;

import com.rentatix.application.browser.Browser;
import com.rentatix.application.browser.IBrowser;
import com.rentatix.application.processor.ViewerTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.fd.FDDocument;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.file.TempTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.http.httpcomponents.HttpClientFactory;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.StreamLocator;
import de.obvara.tools.mail.InteractiveMailGateway;
import de.obvara.tools.mail.MailException;
import de.obvara.tools.mail.SimpleMail;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.swt.program.Program;

/**
 * Helper class to submit forms. These forms can be submitted as FDF, XFDF, PDF
 * or HTML format.
 * 
 */
public class FormSubmitter {
	/**
	 * Class names for FactoryTools.createInstance; a null result is reported as "no exporter
	 * registered".
	 */
	protected static final String FDFEXPORTER = "com.rentatix.pdf.exchange.xfdf.FDFExporterFactory"; //$NON-NLS-1$
	protected static final String XFDFEXPORTER = "com.rentatix.pdf.exchange.xfdf.XFDFExporterFactory"; //$NON-NLS-1$

	protected static final String HEADER_CONTENT_TYPE = "Content-Type"; //$NON-NLS-1$
	/**
	 * Matched with equals, so a header value carrying parameters after the type does not count as
	 * FDF.
	 */
	protected static final String VALUE_CONTENT_TYPE_FDF = "application/fdf"; //$NON-NLS-1$
	protected static final String VALUE_CONTENT_TYPE_VNDFDF = "application/vnd.fdf"; //$NON-NLS-1$

	private IDocument document;

	/**
	 * Create the form submitter.
	 * 
	 * @param document The document whose fields will be submitted.
	 */
	public FormSubmitter(IDocument document) {
		super();
		this.document = document;
	}

	/**
	 * Create a HTTP request to post an HTML form. The request will be sent using
	 * "multipart/form-data" enctype.
	 * 
	 * @param url The target url of the request.
	 * @param fields The list of PDAcroFormField fields to send.
	 * @return The created HTTP request
	 */
	protected HttpPost createMultipart(String url, List<PDAcroFormField> fields) {
		// Returns null after reporting the error when a file cannot be opened or a string part
		// cannot be built; submitHTML then posts nothing.
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity entity = new MultipartEntity();
		Iterator<PDAcroFormField> it = fields.iterator();
		while (it.hasNext()) {
			PDAcroFormField field = it.next();
			String name = field.getQualifiedName();
			String data = field.getValueString();
			// A field without a value is sent as an empty string.
			if (data == null) {
				data = ""; //$NON-NLS-1$
			}
			// Only text fields with the file-select flag and a non-blank value become file parts;
			// a blank one goes as an empty string part. The untrimmed value is used as the path.
			boolean isFile = field.isTypeTx() && field.getFieldFlags().isFileSelect() && (data.trim().length() > 0);
			if (isFile) {
				// send field as file, if file selection flag is set and real
				// data is present
				File file = new File(data);
				// check if file really exists and can be read before adding it
				// as file body
				try {
					// Opening and closing the file checks readability here, so a missing file
					// stops the request before anything is sent.
					new FileInputStream(file).close();
				} catch (IOException e) {
					Reporter.get().reportError("Error", e.getMessage(), e, 0); //$NON-NLS-1$
					return null;
				}
				ContentBody body = new FileBody(file);
				entity.addPart(name, body);
			} else {
				// send field as string
				try {
					ContentBody body = new StringBody(data);
					entity.addPart(name, body);
				} catch (UnsupportedEncodingException e) {
					Reporter.get().reportError("Error", e.getMessage(), e, 0); //$NON-NLS-1$
					return null;
				}
			}
		}
		httpPost.setEntity(entity);
		return httpPost;
	}

	/**
	 * Create a HTTP request to post an HTML form. The request will send using
	 * "normal" urlencoded parameters.
	 * 
	 * @param url The target url of the request.
	 * @param fields The list of PDAcroFormField fields to send.
	 * @return The created HTTP request
	 */
	protected HttpPost createUrlencoded(String url, List<PDAcroFormField> fields) {
		// Every field, file-select ones included, is sent as its value string.
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		Iterator<PDAcroFormField> it = fields.iterator();
		while (it.hasNext()) {
			PDAcroFormField field = it.next();
			String name = field.getQualifiedName();
			String data = field.getValueString();
			if (data == null) {
				data = ""; //$NON-NLS-1$
			}
			// TODO - handler for file upload
			parameters.add(new BasicNameValuePair(name, data));
		}
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(parameters));
		} catch (UnsupportedEncodingException e) {
			Reporter.get().reportError("Error", e.getMessage(), e, 0); //$NON-NLS-1$
			return null;
		}
		return httpPost;
	}

	/**
	 * Subclasses may encode file canonical to some meaningful string representation
	 * 
	 * @param path
	 * @return The encoded representation, here the path unchanged.
	 */
	protected String encodeFile(String path) {
		return path;
	}

	/**
	 * Any status other than 200, including other 2xx codes, becomes an IOException and skips
	 * handleResponse. FDF parse errors are rewrapped as IOException.
	 */
	protected void executePost(HttpPost httpPost) throws IOException {
		HttpClient httpClient = HttpClientFactory.get().createHttpClient();
		try {
			HttpResponse response = httpClient.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				throw new IOException("HTTP error " + status); //$NON-NLS-1$
			}
			handleResponse(response);
		} catch (COSLoadException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Null when there is no document, viewer or application window. The viewer is assumed to be an
	 * IViewPart.
	 */
	protected IBrowser getBrowser() {
		IDocument doc = getDocument();
		if (doc == null) {
			return null;
		}
		IViewer viewer = ViewerTools.getViewer(doc);
		if (viewer == null) {
			return null;
		}
		IApplicationWindow window = ((IViewPart) viewer).getApplicationWindow();
		if (window == null) {
			return null;
		}
		return Browser.get(window);
	}

	/**
	 * @return The document currently processed.
	 */
	public IDocument getDocument() {
		return document;
	}

	/**
	 * Returns the list of fields to be submitted considering restrictions given in
	 * submit data definition.
	 * 
	 * @param submitData The submit data.
	 * @return The list of fields filtered by the submit data parameters.
	 */
	protected List<PDAcroFormField> getFieldsToSubmit(FormSubmitData submitData) {
		PDAcroForm acroForm = getPDDocument().getAcroForm();
		// A document without an AcroForm submits no fields.
		if (acroForm == null) {
			return new ArrayList<PDAcroFormField>();
		}
		List<PDAcroFormField> fields = new ArrayList<PDAcroFormField>();
		// A null or empty name list means all leaf fields; each named field expands to its leaf
		// fields.
		if (submitData.fields == null || submitData.fields.size() == 0) {
			fields = acroForm.collectLeafFields();
		} else {
			Iterator it = submitData.fields.iterator();
			while (it.hasNext()) {
				String fieldName = (String) it.next();
				PDAcroFormField field = acroForm.getField(fieldName);
				List leafs = field.collectLeafFields();
				fields.addAll(leafs);
			}
			// Exclude inverts the selection by qualified name: leaves a, b, c with names [a] give
			// b, c.
			if (submitData.exclude) {
				List newList = new ArrayList();
				List allFields = acroForm.collectLeafFields();
				Iterator allFieldsIterator = allFields.iterator();
				while (allFieldsIterator.hasNext()) {
					PDAcroFormField field = (PDAcroFormField) allFieldsIterator.next();
					String fieldName = field.getQualifiedName();
					boolean include = false;
					Iterator fieldIterator = fields.iterator();
					while (fieldIterator.hasNext()) {
						PDAcroFormField privateField = (PDAcroFormField) fieldIterator.next();
						String privateFieldName = privateField.getQualifiedName();
						if (privateFieldName.equals(fieldName)) {
							include = true;
						}
					}
					if (!include) {
						newList.add(field);
					}
				}
				fields = newList;
			}
		}
		// Runs after include/exclude; fields whose value is null or "" are dropped.
		if (submitData.empty == false) {
			// remove all fields that don't have a valueString
			Iterator iterator = fields.iterator();
			while (iterator.hasNext()) {
				PDAcroFormField field = (PDAcroFormField) iterator.next();
				String valueString = field.getValueString();
				if ((valueString == null) || (valueString.length() == 0)) {
					iterator.remove();
				}
			}
		}
		return fields;
	}

	/**
	 * @return The internal PDDocument instance.
	 */
	protected PDDocument getPDDocument() {
		if (getDocument() == null) {
			return null;
		}
		return (PDDocument) getDocument().getImpl();
	}

	/**
	 * Handle response of a HTTP POST.
	 * 
	 * @param response The HTTP response to handle.
	 */
	protected void handleResponse(HttpResponse response) throws IOException, COSLoadException {
		// The finally block also runs when FDF parsing throws, so the entity is always consumed.
		// Content types other than the two FDF ones are ignored.
		try {
			// try to get content type of result
			Header headerContentType = response.getFirstHeader(HEADER_CONTENT_TYPE);
			if (headerContentType == null) {
				// no content type known -> no content ;-)
				return;
			}
			String valueContentType = headerContentType.getValue();
			if (VALUE_CONTENT_TYPE_FDF.equals(valueContentType) || VALUE_CONTENT_TYPE_VNDFDF.equals(valueContentType)) {
				handleResponseFDF(StreamTools.toByteArray(response.getEntity().getContent()));
			}
			// other types not yet supported
		} finally {
			if (response.getEntity() != null) {
				// release the connection
				response.getEntity().consumeContent();
			}
		}
	}

	/**
	 * Try to parse the FDF response and handle its /F entry (start a web browser
	 * on the http URL given).
	 * 
	 * @param data
	 * @throws IOException
	 * @throws COSLoadException
	 */
	protected void handleResponseFDF(byte[] data) throws IOException, COSLoadException {
		// The response is parsed in memory; "temp" and "fdf" only name the locator.
		FDDocument fdfDocument = FDDocument.createFromCOS(COSDocument.createFromLocator(new ByteArrayLocator(data, "temp", "fdf"))); //$NON-NLS-1$ //$NON-NLS-2$
		String url = fdfDocument.getFdf().getFile();
		// Case-insensitive, so "https" also matches; such a /F value is handed to the system via
		// Program.launch. A missing or other value only gets an info message.
		if ((url != null) && (url.toLowerCase().startsWith("http"))) { //$NON-NLS-1$
			Program.launch(url);
		} else {
			Reporter.get().reportMessage("Info", "Document was successfully posted (received an FDF document).", 0); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Mail the specified data.
	 * 
	 * @param url [mailto:][@to?Subject=subject&Attachment=0]
	 * @param data
	 * @param attachmentType
	 */
	protected void internalMailData(String url, byte[] data, String attachmentType) {
		// The "mailto:" prefix is already stripped. "to?subject=Hi&cc" gives recipient "to",
		// subject "Hi" and cc mapped to null. Keys are case-sensitive, values are not URL-decoded,
		// and only "subject" is read.
		Map<String, String> parameters = new HashMap<String, String>();
		int index = url.indexOf('?');
		if (index > -1) {
			String params = url.substring(index + 1);
			url = url.substring(0, index);
			String[] pairs = params.split("&");
			for (String pair : pairs) {
				int idx = pair.indexOf('=');
				if (idx > -1) {
					parameters.put(pair.substring(0, idx), pair.substring(idx + 1));
				} else {
					parameters.put(pair, null);
				}
			}
		}
		String subject = parameters.get("subject");
		try {
			// The temp file is removed only at JVM exit, not after sending.
			File file = File.createTempFile("submit", "." + attachmentType); //$NON-NLS-1$ //$NON-NLS-2$
			file.deleteOnExit();
			FileTools.write(file, data);
			SimpleMail mail = new SimpleMail();
			// An empty address leaves the mail without a recipient. Mail and IO errors are
			// reported, not thrown.
			if ((url != null) && (url.length() > 0)) {
				mail.addRecipient(url);
			}
			if (subject != null) {
				mail.setSubject(subject);
			}
			mail.addAttachment(file);
			InteractiveMailGateway.get().send(mail);
		} catch (MailException e) {
			Reporter.get().reportError("Error", e.getMessage(), e, 0); //$NON-NLS-1$
		} catch (IOException e) {
			Reporter.get().reportError("Error", e.getMessage(), e, 0); //$NON-NLS-1$
		}
	}

	protected void internalPostData(String url, byte[] data, String attachmentType) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		// The raw bytes are posted without setting a content type.
		httpPost.setEntity(new ByteArrayEntity(data));
		executePost(httpPost);
	}

	/**
	 * Post the given byte[].
	 * 
	 * @param url
	 * @param data
	 * @param attachmentType
	 * @throws IOException
	 */
	protected void postData(boolean useExternalBrowser, String url, byte[] data, String attachmentType) throws IOException {
		// With the flag set and a browser available, the browser posts even mailto URLs. Otherwise
		// a case-insensitive "mailto:" prefix (7 characters) is stripped and the data mailed; any
		// other URL is posted directly.
		IBrowser browser = getBrowser();
		if ((browser != null) && useExternalBrowser) {
			browser.postData(url, data);
		} else {
			if (url.toLowerCase().startsWith("mailto:")) { //$NON-NLS-1$
				internalMailData(url.substring(7), data, attachmentType);
			} else {
				internalPostData(url, data, attachmentType);
			}
		}
	}

	/**
	 * Submit the form data as defined by given submitData.
	 * 
	 * @param submitData The submit data defining parameters like format for submit
	 *            or fields to include/exclude.
	 * @throws IOException
	 */
	public void submit(FormSubmitData submitData) throws IOException {
		// At most one branch matches. XML and XDP match none, so nothing is submitted for them.
		if (FormSubmitData.SUBMIT_FORMAT_FDF.equals(submitData.getSubmitFormat())) {
			submitFDF(submitData);
		}
		if (FormSubmitData.SUBMIT_FORMAT_XFDF.equals(submitData.getSubmitFormat()) || FormSubmitData.SUBMIT_FORMAT_XFD.equals(submitData.getSubmitFormat())) {
			submitXFDF(submitData);
		}
		if (FormSubmitData.SUBMIT_FORMAT_PDF.equals(submitData.getSubmitFormat())) {
			submitPDF(submitData);
		}
		if (FormSubmitData.SUBMIT_FORMAT_HTML.equals(submitData.getSubmitFormat())) {
			submitHTML(submitData);
		}
	}

	/**
	 * Submit the form as FDF data format.
	 * 
	 * @param submitData The submit data describing the parameters.
	 */
	protected void submitFDF(final FormSubmitData submitData) {
		try {
			// The export goes to a temp file named after the document and is read back when the
			// exporter stops.
			final File file = TempTools.createTempFile(getPDDocument().getName(), ".fdf"); //$NON-NLS-1$
			final FileLocator target = new FileLocator(file);
			Args args = Args.create();
			args.put("document", getDocument()); //$NON-NLS-1$
			args.put("exportLocator", target); //$NON-NLS-1$
			args.put("exportFormdata", Boolean.TRUE); //$NON-NLS-1$
			args.put("exportAnnotations", Boolean.TRUE); //$NON-NLS-1$
			IProcessor processor = (IProcessor) FactoryTools.createInstance(FDFEXPORTER, args);
			if (processor == null) {
				Reporter.get().reportMessage("Error", "Unable to export form data - no fdf exporter registered.", 0); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			// Registered before start() so the stop event cannot be missed. Posting runs inside
			// the listener, so its errors are reported there and never reach submit's caller.
			processor.addNotificationListener(StoppedEvent.ID, new INotificationListener() {
				public void handleEvent(Event event) {
					try {
						byte[] data = StreamTools.toByteArray(target.getInputStream());
						// try posting the form data
						postData(submitData.useWebBrowser, submitData.url, data, "fdf"); //$NON-NLS-1$
					} catch (IOException e) {
						Reporter.get().reportError("Error exporting form", //$NON-NLS-1$
								"Cannot read temp file.", e, 0); //$NON-NLS-1$
					}
				}
			});
			processor.start();
		} catch (ObjectCreationException | IOException e) {
			Reporter.get().reportError("Error exporting form", "Cannot create temp file.", e, 0); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Submit the form as HTML data format.
	 * 
	 * @param submitData The submit data describing the parameters.
	 */
	protected void submitHTML(FormSubmitData submitData) throws IOException {
		List<PDAcroFormField> fields = getFieldsToSubmit(submitData);
		String url = submitData.url;
		boolean isMultipart = false;
		Iterator<PDAcroFormField> it = fields.iterator();
		while (it.hasNext()) {
			PDAcroFormField field = it.next();
			// One file-select text field makes the whole request multipart, even if its value is
			// blank.
			if (field.isTypeTx() && field.getFieldFlags().isFileSelect()) {
				isMultipart = true;
				break;
			}
		}
		HttpPost httpPost = null;
		if (isMultipart) {
			httpPost = createMultipart(url, fields);
		} else {
			httpPost = createUrlencoded(url, fields);
		}
		// A null request means an error was already reported.
		if (httpPost != null) {
			executePost(httpPost);
		}
	}

	/**
	 * Submit the form as Base64 encoded PDF document.
	 * 
	 * @param submitData The submit data describing the parameters.
	 */
	protected void submitPDF(FormSubmitData submitData) throws IOException {
		byte[] data = null;
		try {
			PDDocument pdDoc = getPDDocument();
			// Saving first puts the current field values into the locator's bytes. The posted body
			// is the whole file as Base64 text.
			pdDoc.save();
			data = StreamTools.toByteArray(pdDoc.getLocator().getInputStream());
		} catch (IOException e) {
			Reporter.get().reportError("Error", e.getMessage(), e, 0); //$NON-NLS-1$
			return;
		}
		String base64Data = new String(Base64.encode(data));
		postData(submitData.useWebBrowser, submitData.url, base64Data.getBytes(), "pdf"); //$NON-NLS-1$
	}

	/**
	 * Submit the form as XFDF data format.
	 * 
	 * @param submitData The submit data describing the parameters.
	 */
	protected void submitXFDF(final FormSubmitData submitData) throws IOException {
		// The XFDF export is buffered in memory, so no temp file is involved.
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		final StreamLocator target = new StreamLocator(bos, "temp", "xfdf");
		Args args = Args.create();
		args.put("document", getDocument()); //$NON-NLS-1$
		args.put("exportLocator", target); //$NON-NLS-1$
		args.put("exportFormdata", Boolean.TRUE); //$NON-NLS-1$
		args.put("exportAnnotations", Boolean.TRUE); //$NON-NLS-1$
		IProcessor processor;
		try {
			processor = (IProcessor) FactoryTools.createInstance(XFDFEXPORTER, args);
		} catch (ObjectCreationException e) {
			throw new IOException("Can't export XFDF format", e);
		}
		if (processor == null) {
			Reporter.get().reportMessage("Error", "Unable to export form data - no xfdf exporter registered.", 0); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		// The one-element array lets the anonymous listener pass an IOException out. It is
		// rethrown only if the listener ran before start() returned.
		final IOException[] exception = new IOException[1];
		processor.addNotificationListener(StoppedEvent.ID, new INotificationListener() {
			public void handleEvent(Event event) {
				try {
					// try posting the xfdf data
					postData(submitData.useWebBrowser, submitData.url, bos.toByteArray(), "xfdf"); //$NON-NLS-1$
				} catch (IOException e) {
					exception[0] = e;
				}
			}
		});
		processor.start();
		if (exception[0] != null) {
			throw exception[0];
		}
	}
}

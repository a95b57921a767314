package de.obvara.tools.xmlrpc.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.IInvocationSupport;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodNotFoundException;
import de.obvara.tools.yalf.api.Level;

/**
 * A servlet that answers XML-RPC calls (HTTP POST of a "methodCall"): the method is invoked on
 * the server object of the request ({@link #getServer(HttpServletRequest)}, an
 * {@link IInvocationSupport}) with the parameters as indexed args, and the result (or a fault)
 * is sent back as "methodResponse".
 * <p>
 * Values: int/i4, boolean, string, double, dateTime.iso8601, base64, struct (map) and array
 * (list); a null result is answered as empty string.
 */
public abstract class XmlRpcServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Fault code of a method that does not exist.
	 */
	public static final int FAULT_METHOD_NOT_FOUND = -32601;

	/**
	 * Fault code of a failed method.
	 */
	public static final int FAULT_METHOD_FAILED = -32500;

	/**
	 * Fault code of a malformed call.
	 */
	public static final int FAULT_PARSE = -32700;

	/**
	 * No time zone in the format; reading and writing both use the JVM's default zone.
	 */
	private static final String DATE_FORMAT = "yyyyMMdd'T'HH:mm:ss"; //$NON-NLS-1$

	private transient Object server;

	protected XmlRpcServlet() {
		super();
	}

	/**
	 * The server object shared by all requests, null if each request has its own (see
	 * {@link #getServer(HttpServletRequest)}).
	 */
	protected abstract Object createServer();

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Declared outside the try so the failure log can name the method.
		String methodName = null;
		Object result;
		// Every path sets fault, faultCode and result, so the response is written in one place
		// after the try.
		boolean fault = false;
		int faultCode = 0;
		try {
			Document document = parse(request.getInputStream());
			Element root = document.getDocumentElement();
			if (!"methodCall".equals(root.getTagName())) { //$NON-NLS-1$
				throw new IOException("methodCall expected"); //$NON-NLS-1$
			}
			// A missing methodName element yields an empty name, since text(null) returns "".
			methodName = text(child(root, "methodName")).trim(); //$NON-NLS-1$
			IArgs args = Args.create();
			Element params = child(root, "params"); //$NON-NLS-1$
			if (params != null) {
				for (Element param : children(params, "param")) { //$NON-NLS-1$
					// Each param becomes the next indexed arg in document order; a param without a
					// value element adds null.
					args.add(readValue(child(param, "value"))); //$NON-NLS-1$
				}
			}
			Object target = getServer(request);
			// A server object that cannot be invoked is answered like an unknown method.
			if (!(target instanceof IInvocationSupport)) {
				throw new MethodNotFoundException(getClass(), methodName);
			}
			result = ((IInvocationSupport) target).invoke(methodName, args);
		} catch (MethodNotFoundException e) {
			// Not logged: an unknown method is answered with its message only.
			fault = true;
			faultCode = FAULT_METHOD_NOT_FOUND;
			result = e.getMessage();
		} catch (MethodException e) {
			PACKAGE.Log.log(Level.WARN, "xml-rpc method '" + methodName + "' failed", e); //$NON-NLS-1$ //$NON-NLS-2$
			fault = true;
			faultCode = FAULT_METHOD_FAILED;
			Throwable cause = e.getCause() == null ? e : e.getCause();
			// Falls back to the class name so the fault string is never the text "null".
			result = cause.getMessage() == null ? cause.getClass().getName() : cause.getMessage();
		} catch (IOException | SAXException | ParserConfigurationException | RuntimeException e) {
			PACKAGE.Log.log(Level.WARN, "xml-rpc call malformed", e); //$NON-NLS-1$
			fault = true;
			faultCode = FAULT_PARSE;
			result = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
		}
		// Faults also go out as a normal response with a fault body; the HTTP status is never
		// changed here.
		response.setContentType("text/xml; charset=UTF-8"); //$NON-NLS-1$
		// The writer is flushed, not closed; the container owns the output stream.
		Writer writer = new OutputStreamWriter(response.getOutputStream(), StandardCharsets.UTF_8);
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse>"); //$NON-NLS-1$
		if (fault) {
			Map<String, Object> faultStruct = new HashMap<>();
			faultStruct.put("faultCode", faultCode); //$NON-NLS-1$
			// faultCode is written as i4 and faultString always as a string.
			faultStruct.put("faultString", String.valueOf(result)); //$NON-NLS-1$
			writer.write("<fault>"); //$NON-NLS-1$
			writeValue(writer, faultStruct);
			writer.write("</fault>"); //$NON-NLS-1$
		} else {
			writer.write("<params><param>"); //$NON-NLS-1$
			writeValue(writer, result);
			writer.write("</param></params>"); //$NON-NLS-1$
		}
		writer.write("</methodResponse>"); //$NON-NLS-1$
		writer.flush();
	}

	/**
	 * The object that answers the calls of <code>request</code>: the shared server by default.
	 */
	protected Object getServer(HttpServletRequest request) {
		// Synchronized so createServer runs once even when the first requests arrive together; if
		// it returns null it is called again on every request.
		synchronized (this) {
			if (server == null) {
				server = createServer();
			}
			return server;
		}
	}

	/**
	 * The first direct child element with that tag, or null; deeper descendants are not searched.
	 */
	private Element child(Element parent, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(((Element) node).getTagName())) {
				return (Element) node;
			}
		}
		return null;
	}

	private List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			// A null name takes every child element; text and comment nodes are skipped.
			if (node instanceof Element && (name == null || name.equals(((Element) node).getTagName()))) {
				result.add((Element) node);
			}
		}
		return result;
	}

	/**
	 * Covers element content only; every value written by this class goes into element content.
	 */
	private String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				sb.append("&gt;"); //$NON-NLS-1$
				break;
			case '&':
				sb.append("&amp;"); //$NON-NLS-1$
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private Document parse(InputStream in) throws ParserConfigurationException, SAXException,
			IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A call that contains a DOCTYPE fails to parse and is answered as FAULT_PARSE, so it
		// cannot declare entities.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(in);
	}

	private Object readValue(Element value) throws IOException {
		if (value == null) {
			return null;
		}
		// A value without a type element is a string, kept as its raw untrimmed text; only the
		// first type element counts.
		List<Element> typed = children(value, null);
		if (typed.isEmpty()) {
			return text(value);
		}
		Element element = typed.get(0);
		String type = element.getTagName();
		// The trimmed text is used for numbers, booleans, base64 and dates; the string case reads
		// the untrimmed text so surrounding whitespace is kept.
		String text = text(element).trim();
		switch (type) {
		case "i4": //$NON-NLS-1$
		case "int": //$NON-NLS-1$
			return Integer.valueOf(text);
		case "i8": //$NON-NLS-1$
			return Long.valueOf(text);
		case "boolean": //$NON-NLS-1$
			// "1" and "true" in any case are true; anything else, including "0" or empty text, is
			// false.
			return "1".equals(text) || "true".equalsIgnoreCase(text); //$NON-NLS-1$ //$NON-NLS-2$
		case "double": //$NON-NLS-1$
			return Double.valueOf(text);
		case "string": //$NON-NLS-1$
			return text(element);
		case "base64": //$NON-NLS-1$
			// The MIME decoder skips line breaks, so base64 split over several lines is accepted.
			return Base64.getMimeDecoder().decode(text);
		case "dateTime.iso8601": //$NON-NLS-1$
			try {
				// A new SimpleDateFormat for each use, because instances are not thread-safe.
				return new SimpleDateFormat(DATE_FORMAT).parse(text);
			} catch (ParseException e) {
				throw new IOException("invalid date '" + text + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		case "nil": //$NON-NLS-1$
			return null;
		case "struct": //$NON-NLS-1$
			Map<String, Object> struct = new HashMap<>();
			for (Element member : children(element, "member")) { //$NON-NLS-1$
				// A repeated member name keeps the last value.
				struct.put(text(child(member, "name")), readValue(child(member, "value"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return struct;
		case "array": //$NON-NLS-1$
			List<Object> array = new ArrayList<>();
			Element data = child(element, "data"); //$NON-NLS-1$
			if (data != null) {
				// An array without a data element is read as an empty list.
				for (Element item : children(data, "value")) { //$NON-NLS-1$
					array.add(readValue(item));
				}
			}
			return array;
		default:
			throw new IOException("unknown value type '" + type + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private String text(Element element) {
		return element == null ? "" : element.getTextContent(); //$NON-NLS-1$
	}

	private void writeValue(Writer writer, Object value) throws IOException {
		writer.write("<value>"); //$NON-NLS-1$
		if (value == null) {
			// Null is written as an empty string; nil is only accepted on input.
			writer.write("<string></string>"); //$NON-NLS-1$
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			// Integer, Short and Byte fit into i4; Long goes out as i8.
			writer.write("<i4>" + value + "</i4>"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (value instanceof Long) {
			writer.write("<i8>" + value + "</i8>"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (value instanceof Boolean) {
			// Written as 1 or 0, which readValue reads back as true or false.
			writer.write("<boolean>" + (((Boolean) value) ? "1" : "0") + "</boolean>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} else if (value instanceof Number) {
			writer.write("<double>" + ((Number) value).doubleValue() + "</double>"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (value instanceof byte[]) {
			// The basic encoder puts no line breaks into the output.
			writer.write("<base64>" + Base64.getEncoder().encodeToString((byte[]) value) + "</base64>"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (value instanceof Date) {
			writer.write("<dateTime.iso8601>" + new SimpleDateFormat(DATE_FORMAT).format((Date) value) //$NON-NLS-1$
					+ "</dateTime.iso8601>"); //$NON-NLS-1$
		} else if (value instanceof Map) {
			writer.write("<struct>"); //$NON-NLS-1$
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				writer.write("<member><name>" + escape(String.valueOf(entry.getKey())) + "</name>"); //$NON-NLS-1$ //$NON-NLS-2$
				writeValue(writer, entry.getValue());
				writer.write("</member>"); //$NON-NLS-1$
			}
			writer.write("</struct>"); //$NON-NLS-1$
		} else if (value instanceof Collection || value instanceof Object[]) {
			writer.write("<array><data>"); //$NON-NLS-1$
			Iterable<?> items = value instanceof Collection ? (Collection<?>) value
					: java.util.Arrays.asList((Object[]) value);
			for (Object item : items) {
				writeValue(writer, item);
			}
			writer.write("</data></array>"); //$NON-NLS-1$
		} else if (value instanceof IArgs) {
			// Converted by XmlRpcMarshaling into a struct or array, then written by the cases
			// above.
			writeValue(writer, XmlRpcMarshaling.marshal(value));
		} else {
			// Any other object goes out as its escaped toString text.
			writer.write("<string>" + escape(String.valueOf(value)) + "</string>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		writer.write("</value>"); //$NON-NLS-1$
	}
}

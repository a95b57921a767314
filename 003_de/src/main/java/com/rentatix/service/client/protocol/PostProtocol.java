/*
 * Sends a functor call to a remote service as a URL-encoded HTTP form POST and returns the
 * response body as a string. perform builds the URL from the parts held by the HTTP base class,
 * then buildNVPs flattens the call arguments into name/value pairs, recursing into nested argument
 * lists and turning each leaf value into text through serialize. A reply other than 200 becomes an
 * exception built from the first line of the body, and the response entity is consumed on every
 * path once a response exists.
 */
package com.rentatix.service.client.protocol;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * This handler invokes a service.
 * 
 */
public class PostProtocol extends HttpProtocol {

	public PostProtocol(String aService) throws MalformedURLException {
		super(aService);
	}

	/**
	 * Nested arguments get dotted names, and a binding without a name uses its zero-based position
	 * among its siblings; for example, an unnamed second child of "a" becomes "a.1".
	 */
	public void buildNVPs(IArgs args, List<NameValuePair> nameValuePairs,
			String parentName) throws IOException {
		Iterator<IArgs.IBinding> it = args.bindings();
		int cnt = 0;
		while (it.hasNext()) {
			IArgs.IBinding binding = it.next();
			String bindingName = binding.getName();
			if (bindingName == null) {
				bindingName = String.valueOf(cnt);
			}
			// The counter also advances for named bindings, so an unnamed binding's name is its
			// real position and not a count of unnamed ones.
			cnt++;
			Object bindingValue = binding.getValue();
			String currentPath = StringTools.pathAppend(parentName, ".",
					bindingName);
			if (bindingValue instanceof IArgs) {
				buildNVPs((IArgs) bindingValue, nameValuePairs, currentPath);
			} else {
				nameValuePairs.add(new BasicNameValuePair(currentPath,
						serialize(bindingValue)));
			}
		}
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		HttpClient client = null;
		HttpResponse response = null;
		try {
			URL url = new URL(getProtocol(), getHost(), getPort(), getService());
			client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url.toString());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			buildNVPs(call.getArgs(), nameValuePairs, null);
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					StandardCharsets.UTF_8));
			response = client.execute(post);
			// The error text is the first line of the body split at ";": "E42;not found" gives
			// "remote exception <E42;not found>", and "oops" with no ";" repeats the first part as
			// "<oops;oops>".
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				String firstLine = StringTools
						.getFirstLine(EntityUtils.toString(response.getEntity()));
				String[] split = firstLine.split(";");
				String error = split[0];
				if (split.length > 1) {
					error = split[1];
				}

				throw new FunctorExecutionException(new RuntimeException(
						"remote exception <" + split[0] + ";" + error + ">"));
			}
			return EntityUtils.toString(response.getEntity());
		} catch (FunctorException e) {
			throw e;
		} catch (Exception e) {
			throw new FunctorExecutionException(e);
		} finally {
			// The entity's content is consumed after both success and failure, and an IOException
			// while doing so is ignored so that it cannot replace the result or the original
			// exception.
			if (response != null && response.getEntity() != null) {
				try {
					response.getEntity().consumeContent();
				} catch (IOException e) {
					// not important
				}
			}
		}
	}

	/**
	 * The value is first converted to String through the converter registry. If the conversion
	 * instead yields a locator, a locator holder or a byte array, the bytes are sent Base64
	 * encoded. Any other result goes through String.valueOf, so a null result becomes the text
	 * "null".
	 */
	protected String serialize(Object bindingValue) throws IOException {
		Object serialized;
		try {
			serialized = ConverterRegistry.get().convert(bindingValue,
					String.class);
		} catch (ConversionException e) {
			throw new IOException(e);
		}
		if (serialized instanceof ILocator) {
			return new String(Base64.encode(LocatorTools
					.getBytes((ILocator) serialized)));
		}
		if (serialized instanceof ILocatorSupport) {
			return new String(Base64.encode(LocatorTools
					.getBytes(((ILocatorSupport) serialized).getLocator())));
		}
		if (serialized instanceof byte[]) {
			return new String(Base64.encode((byte[]) serialized));
		}
		return String.valueOf(serialized);
	}
}

/*
 * Runs an echo round trip through the HTTP remote-call layer twice, first over plain HTTP and then
 * over HTTPS, and records a finished or failed result for each protocol. Each call sends value=foo
 * and requires the reply to arrive as a byte locator whose text is exactly "foo".
 */
package de.obvara.bridge.test;

import de.obvara.tools.http.content.HttpEntityApplicationFormUrlEncodedEncoder;
import de.obvara.tools.http.rpc.HttpRemoteContext;
import de.obvara.tools.http.rpc.HttpRemoteObject;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallInvocationTargetException;
import de.obvara.tools.remote.RemoteCallProtocolException;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.net.MalformedURLException;

public class NetworkTestHttpRpc extends Test {
	private static final ILogger Log = Test.Log;

	@Override
	protected void basicRun() throws Exception {
		try {
			// Each protocol has its own try block, so a failure over HTTP is recorded and the
			// HTTPS attempt still runs.
			call("http://service.vendor.example/webservice/test/v1","echo");
			finished("http");
		} catch (Exception e) {
			failed("http", e);
		}
		try {
			call("https://service.vendor.example/webservice/test/v1", "echo");
			finished("https");
		} catch (Exception e) {
			failed("https", e);
		}
	}

	protected void call(String path, String service)
			throws MalformedURLException, RemoteCallInvocationTargetException,
			RemoteCallProtocolException, IOException {
		HttpRemoteContext context = new HttpRemoteContext();
		context.setEncoder(new HttpEntityApplicationFormUrlEncodedEncoder());
		HttpRemoteObject rto = new HttpRemoteObject(context, path);
		rto.setAppendMethodToPath(true);
		RemoteCall rc = rto.createCall(service);
		rc.addParameter("value", "foo");
		Object result = rc.execute();
		// Any other result type, null included, counts as a failure.
		if (!(result instanceof ByteArrayLocator)) {
			throw new RuntimeException("result not a ByteArray");
		}
		String s = LocatorTools.getString((ByteArrayLocator) result);
		if (!s.equals("foo")) {
			throw new RuntimeException("result not 'foo'");
		}		
	}
}

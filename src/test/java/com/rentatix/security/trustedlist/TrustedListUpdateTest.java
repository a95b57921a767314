package com.rentatix.security.trustedlist;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.security.certstore.StoresProbe;

import de.obvara.security.tl.TestTrustedLists;
import de.obvara.security.tl.manager.StandardTrustedListManager;
import de.obvara.security.tl.manager.TrustedListDirectory;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The trusted lists of the desktop program: a list (served by an HTTP server of the test),
 * named by a pointer of the trusted list manager in an instrument of the user, fetched when the
 * certificate store's "Trusted lists" is refreshed; its service certificates then show under it,
 * and at the next start from the copy kept in the profile.
 */
class TrustedListUpdateTest {

	/**
	 * Runs in the program: Extras &gt; Certificate store..., "Trusted lists" selected, Refresh of
	 * the tool bar (with "probe.refresh"); the tree then.
	 */
	public static class Job implements Runnable {
		@Override
		public void run() {
			try {
				Shell dialog = StoresProbe.select("Extras", "Certificate store...");
				if (System.getProperty("probe.refresh") != null) {
					ToolItem refresh = StoresProbe.ui(() -> {
						// The first lookup fails with NoSuchElementException when no "Trusted
						// lists" node or no "Refresh" item exists. The catch below then prints the
						// stack trace in place of the tree line.
						Tree tree = StoresProbe.findControls(dialog, Tree.class).get(0);
						TreeItem lists = Arrays.stream(tree.getItems()).filter(i -> i.getText().equals("Trusted lists"))
								.findFirst().get();
						tree.setSelection(lists);
						// setSelection alone fires no Selection event in SWT, so the dialog's
						// listener is notified by hand, with event.item naming the chosen node.
						Event event = new Event();
						event.item = lists;
						tree.notifyListeners(SWT.Selection, event);
						return Arrays.stream(StoresProbe.findControls(dialog, ToolBar.class).get(0).getItems())
								.filter(i -> i.getText().equals("Refresh")).findFirst().get();
					});
					// Refresh is pressed in a UI call of its own, after the node's selection has
					// been handled.
					StoresProbe.ui(() -> {
						refresh.notifyListeners(SWT.Selection, new Event());
						return null;
					});
				}
				System.out.println("tree: " + StoresProbe.ui(() -> StoresProbe.items(StoresProbe.findControls(dialog,
						Tree.class).get(0).getItems())));
			} catch (Exception e) {
				// The trace goes to standard output, the same stream as the tree line, so it
				// appears in the output the test checks.
				e.printStackTrace(System.out);
			}
		}
	}

	@TempDir
	Path home;

	@Test
	void listFetchedAndItsServicesShown() throws Exception {
		KeyPair keys = TestTrustedLists.rsaKeys();
		X509Certificate signer = TestTrustedLists.certificate("CN=List Signer", keys, false);
		X509Certificate ca = TestTrustedLists.certificate("CN=Qualified CA XX", TestTrustedLists.rsaKeys(), true);
		byte[] list = TestTrustedLists.sign(TestTrustedLists.trustedList("XX", "XX Operator", List.of(),
				List.of(TestTrustedLists.caService("XX Qualified CA", ca))), keys, signer);
		// Port 0 lets the system pick a free port, bound on loopback only. A backlog of 0 means
		// the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tl/xx.xml", exchange -> {
			// The fixed length makes the reply carry exactly the bytes of the signed list.
			exchange.sendResponseHeaders(200, list.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(list);
			}
		});
		server.start();
		// the pointer to the list and its signer, in an instrument of the user
		Path instrument = Files.createDirectories(home.resolve(".obvara/instruments/user.trustedlists"));
		// The pointer names the list on this server's port and carries the signer's certificate as
		// Base64 of its DER encoding.
		Files.writeString(instrument.resolve("instrument.xml"), "<instrument id='user.trustedlists'>"
				+ "<extension point='de.obvara.claptz.beans'><bean class='" + TrustedListEnvironment.class.getName() + "'>"
				+ "<tlmanager class='" + StandardTrustedListManager.class.getName() + "'><cache class='"
				+ TrustedListDirectory.class.getName() + "' basedir='trustedlists'/><pointers><pointer location='http://127.0.0.1:"
				+ server.getAddress().getPort() + "/tl/xx.xml' mimeType='" + TestTrustedLists.MIME_TSL + "'><certificates>"
				+ "<certificate value='" + Base64.getEncoder().encodeToString(signer.getEncoded()) + "'/></certificates>"
				+ "</pointer></pointers></tlmanager></bean></extension></instrument>");
		String out;
		try {
			// Only this run sets probe.refresh, so only this run fetches the list.
			out = StoresProbe.run(home, Job.class, "-Dprobe.refresh=true");
		} finally {
			// The server is stopped even when the run throws, so its port is not held after the
			// test.
			server.stop(0);
		}
		// The innermost name is the CA certificate's CN, "Qualified CA XX", not the service name
		// passed to caService.
		String shown = "Trusted lists[XX / XX Operator[XX Operator TSP[Qualified CA XX]]]";
		assertTrue(out.contains(shown), out);
		// the list is kept in the profile and shows from there at the next start
		assertTrue(Files.list(home.resolve(".obvara/trustedlists")).anyMatch(p -> p.toString().endsWith(".xml")), out);
		// (also when a list kept there, of a further pointer, can't be read)
		String broken = "http://127.0.0.1:1/tl/broken.xml";
		// The broken copy goes under the file name the directory uses for that URL, so the next
		// start finds an unreadable list for the added pointer.
		Files.writeString(home.resolve(".obvara/trustedlists").resolve(TrustedListDirectory.urlToFilename(broken)), "<broken");
		Files.writeString(instrument.resolve("instrument.xml"), Files.readString(instrument.resolve("instrument.xml"))
				.replace("</pointers>", "<pointer location='" + broken + "' mimeType='" + TestTrustedLists.MIME_TSL + "'/></pointers>"));
		// Without probe.refresh nothing is fetched, so the tree can come only from the copies kept
		// in the profile.
		out = StoresProbe.run(home, Job.class);
		assertTrue(out.contains(shown), out);
	}
}

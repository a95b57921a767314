/*
 * Walks the certificate library of the current CertificateStoreEnvironment depth first and reports
 * X.509 certificates that have expired or will expire within the threshold in days. Each
 * certificate is reported under a slash-separated path built from node names. basicRun starts the
 * walk with an empty path at the library root. The overloaded process methods dispatch by node
 * type, and notify formats the text and passes it to the environment. The filter has to be set
 * before a run, because it is dereferenced for every certificate node; the factory sets both
 * fields.
 */
package com.rentatix.security.certstore.monitor;

import com.rentatix.security.certstore.CertificateStoreEnvironment;
import com.rentatix.security.certstore.ICertificateContainerNode;
import com.rentatix.security.certstore.ICertificateNode;
import com.rentatix.security.certstore.IX509CertificateNode;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.IPathFilter;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class FolderBasedCertificateMonitor extends CommonProcessor<Object> {

	/**
	 * Argument key for the path filter, read by the factory either as an IPathFilter or as nested
	 * args.
	 */
	public static final String ARG_FILTER = "filter";

	public static final String ARG_THRESHOLD = "threshold";

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IPathFilter filter;

	/**
	 * Days before notAfter from which a still valid certificate is reported; with 0 or a negative
	 * value only expired certificates are reported.
	 */
	private int threshold;

	public FolderBasedCertificateMonitor(IFactory creator) {
		super(creator);
	}

	@Override
	protected void basicRun() throws Exception {
		Log.trace("enter FolderBasedCertificateMonitor.basicRun");
		// The root path is empty, so top-level named children get paths such as "/name"; ok() is
		// reached only if the whole walk finishes without an exception.
		process("", CertificateStoreEnvironment.get().getCertificateLibrary());
		ok();
		Log.trace("exit FolderBasedCertificateMonitor.basicRun");
	}

	public IPathFilter getFilter() {
		return filter;
	}

	public int getThreshold() {
		return threshold;
	}

	protected void notify(String category, String detail, String path,
			IX509Certificate certificate) {
		String label = CertificateTools.getSubjectLabel(certificate);
		// Example text: "Certificate 'label' at path '/a/b': Expired at …".
		String msg = "Certificate '" + label + "' at path '" + path + "': "
				+ detail;
		CertificateStoreEnvironment.get().notify(category, msg);
	}

	protected void process(String path, ICertificateContainerNode container) {
		for (ICertificateNode node : container.getChildren()) {
			// A node with an empty name keeps its parent's path, so a certificate "c" below an
			// unnamed node below "/a" gets "/a/c".
			String myPath = path;
			if (!StringTools.isEmpty(node.getName())) {
				myPath = myPath + "/" + node.getName();
			}
			process(myPath, node);
		}
	}

	protected void process(String path, ICertificateNode node) {
		// Both checks run, so a node implementing both interfaces is checked as a certificate and
		// its children are walked under the same path.
		if (node instanceof IX509CertificateNode) {
			process(path, (IX509CertificateNode) node);
		}
		if (node instanceof ICertificateContainerNode) {
			process(path, (ICertificateContainerNode) node);
		}
	}

	protected void process(String path, IX509Certificate certificate) {
		GregorianCalendar now = new GregorianCalendar();

		GregorianCalendar end = new GregorianCalendar();
		end.setTime(certificate.getNotAfter());

		// A certificate is expired once its notAfter instant lies before the moment the check
		// runs.
		if (end.before(now)) {
			//
			// is already expired
			String detail = "Expired at "
					+ DateFormat.getDateTimeInstance().format(end.getTime());
			notify("certificate.expired", detail, path, certificate);
		} else {
			GregorianCalendar begin = new GregorianCalendar();
			begin.setTime(end.getTime());
			// Example: threshold 14 and 10 days left put begin 4 days in the past, so a warning
			// reading "About to expire in 10 days." is sent; with 20 days left begin is still 6
			// days ahead and nothing is reported. The day count is truncated, so 9.5 days shows as
			// 9.
			begin.add(Calendar.DATE, -getThreshold());
			if (begin.before(now)) {
				//
				// is still valid, but will expire
				String detail = "About to expire in "
						+ TimeUnit.DAYS.convert(
								end.getTimeInMillis() - now.getTimeInMillis(),
								TimeUnit.MILLISECONDS) + " days.";
				notify("certificate.willexpire", detail, path, certificate);
			}
		}
	}

	protected void process(String path, IX509CertificateNode node) {
		// skip paths rejected by the filter
		if (!getFilter().accept(path)) {
			return;
		}
		try {
			process(path, node.getCertificate());
		} catch (IOException | GeneralSecurityException e) {
			Log.warn(e.getMessage(), e);
		}
	}

	public void setFilter(IPathFilter filter) {
		this.filter = filter;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}
}

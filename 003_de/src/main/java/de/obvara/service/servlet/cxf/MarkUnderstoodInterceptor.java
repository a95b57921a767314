/*
 * Declares a set of SOAP header names as understood, so CXF's mustUnderstand check accepts them.
 * Names added with addHeader collect in one set, which CXF reads through getUnderstoodHeaders;
 * handleMessage does nothing.
 */
package de.obvara.service.servlet.cxf;

import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.phase.Phase;

public class MarkUnderstoodInterceptor extends AbstractSoapInterceptor {
	/**
	 * Returned as is by getUnderstoodHeaders, so headers added after registration are also
	 * reported.
	 */
	private Set<QName> headers = new HashSet<QName>();

	public MarkUnderstoodInterceptor() {
		super(Phase.READ);
	}

	public void addHeader(QName name) {
		headers.add(name);
	}

	public Set<QName> getUnderstoodHeaders() {
		return headers;
	}

	@Override
	public void handleMessage(SoapMessage message) throws Fault {
		// nothing to do, the headers are only reported as understood
	}

}

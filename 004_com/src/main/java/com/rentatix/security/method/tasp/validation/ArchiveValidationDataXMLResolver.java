/*
 * Finds XML files accompanying a signed document through searchContainers, parses each one, and
 * keeps it only if its root element is ArchiveValidationData in the expected namespace. Each match
 * becomes a document of the AVD type, wrapping an ArchiveValidationData built from that root.
 * Files with another root, or that fail to read or parse, map to null and are filtered out, so one
 * bad file does not stop the others.
 */
package com.rentatix.security.method.tasp.validation;

import com.rentatix.document.tasp.AVDDocumentType;
import com.rentatix.security.document.validation.FileBasedSignatureContainerResolver;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.method.tasp.ArchiveValidationData;
import de.obvara.tools.dom4j.Dom4jTools;
import de.obvara.tools.function.Predicates;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.stream.Stream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * A signature container resolver that collects archive validation data
 * structures in xml documents accompanying the signed document.
 * 
 */
public class ArchiveValidationDataXMLResolver extends
		FileBasedSignatureContainerResolver {

	private static final ILogger Log = PACKAGE.Log;

	private final static String ELEMENT_ArchiveValidationData = "ArchiveValidationData";
	/**
	 * Both the local name and this namespace must match; a root named ArchiveValidationData in
	 * another namespace is ignored.
	 */
	private final static String NS_archiveValidationData = "http://www.sit.fraunhofer.de/archiveValidationData/v1";

	public ArchiveValidationDataXMLResolver() {
		super();
		setDocumentTypeId("com.rentatix.document.xml.XMLDocumentType");
	}

	@Override
	public Stream<Object> collectSignatureContainers(IDocument document,
			IArgs args) {
		// The stream is lazy, so each file is opened and parsed only when the consumer pulls it.
		return searchContainers(document.getLocator()).<Object> map(
				locator -> {
					try {
						Document d = Dom4jTools.parseDocument(
								locator.getInputStream(), true);
						Element root = d.getRootElement();
						if (!ELEMENT_ArchiveValidationData.equals(root
								.getName())
								|| !NS_archiveValidationData.equals(root
										.getNamespaceURI())) {
							// ignore this
							return null;
						}
						// The new document keeps the file's locator alongside the parsed data.
						return DocumentTools.createFromImpl(
								AVDDocumentType.ID, locator,
								new ArchiveValidationData(root));
					} catch (IOException | DocumentException e) {
						// Read and parse failures are only logged as warnings, with the exception
						// passed as a log parameter.
						Log.log(Level.WARN, e.getMessage(), new Object[] { e });
						return null;
					}
				}).filter(Predicates.isNotNull());
	}

}

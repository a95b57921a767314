/**
 * Places this package's mapped XML elements, including local child elements, in the given
 * namespace.
 */
@XmlSchema(namespace = "http://uri.etsi.org/02231/v2#", elementFormDefault = XmlNsForm.QUALIFIED)
package org.etsi.uri._02231.v2;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;

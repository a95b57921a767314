/**
 * Binds this package's classes to the extended report namespace, elements qualified.
 */
@XmlSchema(namespace = "http://www.obvara.de/schema/evr/v1.2.1#", elementFormDefault = XmlNsForm.QUALIFIED)
package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;

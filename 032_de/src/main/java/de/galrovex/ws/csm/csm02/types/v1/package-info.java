/**
 * Puts this package's XML types in one namespace, with qualified local element names.
 */
@XmlSchema(namespace = "http://ws.galrovex.de/csm/csm02/types/v1", elementFormDefault = XmlNsForm.QUALIFIED)
package de.galrovex.ws.csm.csm02.types.v1;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

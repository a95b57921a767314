// Stand-in for the JAXB binding generated from the ETSI validation report schema (TS 119 102-2 v1.2.1,
// namespace http://uri.etsi.org/19102/v1.2.1# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the report code marshals it with that API).
package org.etsi.uri._019102.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding of SASignerRoleType: the signer roles of a signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SASignerRoleType", propOrder = { "roleDetails" })
public class SASignerRoleType extends AttributeBaseType {

	@XmlElement(name = "RoleDetails")
	protected List<SAOneSignerRoleType> roleDetails;

	public List<SAOneSignerRoleType> getRoleDetails() {
		if (roleDetails == null) {
			roleDetails = new ArrayList<>();
		}
		return this.roleDetails;
	}
}

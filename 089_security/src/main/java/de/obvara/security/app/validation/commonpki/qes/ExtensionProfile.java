/*
 * Describes how one certificate extension, identified by OID and name, is to be treated. It holds
 * three requirements: one for criticality, one for presence (supportGen, read by
 * ExtensionProfileValidator), and a processing requirement (supportProc). Each starts as MAY, the
 * overloaded constructors set successively more of them, and setters change them afterwards.
 */
package de.obvara.security.app.validation.commonpki.qes;

import static de.obvara.security.app.validation.commonpki.qes.Requirement.MAY;

public class ExtensionProfile implements IExtensionProfile {

	private String name;

	private String oid;

	/**
	 * MAY has no case in ExtensionProfileValidator's switches, so a requirement left at this
	 * default produces no message.
	 */
	private Requirement critical = MAY;

	private Requirement supportGen = MAY;

	private Requirement supportProc = MAY;

	/**
	 * Leaves name and oid null. A profile registered in ExtensionProfileSet with a null oid is
	 * stored under HashMap's null key.
	 */
	public ExtensionProfile() {
	}

	public ExtensionProfile(String name, String oid) {
		super();
		this.name = name;
		this.oid = oid;
	}

	public ExtensionProfile(String name, String oid, Requirement critical) {
		super();
		this.name = name;
		this.oid = oid;
		this.critical = critical;
	}

	public ExtensionProfile(String name, String oid, Requirement critical,
			Requirement supportGen) {
		super();
		this.name = name;
		this.oid = oid;
		this.critical = critical;
		this.supportGen = supportGen;
	}

	public ExtensionProfile(String name, String oid, Requirement critical,
			Requirement supportGen, Requirement supportProc) {
		super();
		this.name = name;
		this.oid = oid;
		this.critical = critical;
		this.supportGen = supportGen;
		this.supportProc = supportProc;
	}

	@Override
	public Requirement getCritical() {
		return critical;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getOid() {
		return oid;
	}

	@Override
	public Requirement getSupportGen() {
		return supportGen;
	}

	@Override
	public Requirement getSupportProc() {
		return supportProc;
	}

	public void setCritical(Requirement critical) {
		this.critical = critical;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * ExtensionProfileSet keys profiles by the OID at registration time. Changing it afterwards
	 * leaves the profile reachable only under the old OID.
	 */
	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setSupportGen(Requirement supportGen) {
		this.supportGen = supportGen;
	}

	public void setSupportProc(Requirement supportProc) {
		this.supportProc = supportProc;
	}

}

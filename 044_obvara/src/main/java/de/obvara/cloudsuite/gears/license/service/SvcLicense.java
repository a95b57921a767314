/*
 * Exposes license data as JSON under /v1/control/license: each GET method asks the injected
 * CtrlLicense for domain objects and maps them one by one through the matching DTO factory. The
 * class holds no state besides that injected controller.
 */
package de.obvara.cloudsuite.gears.license.service;

import de.obvara.cloudsuite.gears.license.backend.CtrlLicense;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.License;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * REST license service
 */
@Path("/v1/control/license")
@Component
@ServiceImplementor
public class SvcLicense {

	@Autowired
	private CtrlLicense ctrlLicense;

	/**
	 * list the license accounts of all license products
	 *
	 * @return JSON list of license accounts
	 */
	@GET
	@Path("/licenseAccounts")
	@Produces(MediaType.APPLICATION_JSON)
	public List<DtoLicenseAccount> getLicenseAccount() throws Exception {
		List<? extends ILicenseAccount> licenseAccount = ctrlLicense.getLicenseAccounts();
		// The result keeps the controller's order with one entry per account, collected into a new
		// list.
		return licenseAccount.stream().map(o -> DtoLicenseAccount.create(o)).collect(Collectors.toList());
	}

	/**
	 * list the installed licenses
	 *
	 * @return JSON list of licenses
	 */
	@GET
	@Path("/licenses")
	@Produces(MediaType.APPLICATION_JSON)
	public List<DtoLicense> getLicenses() throws Exception {
		List<License> licenses = ctrlLicense.getLicenses();
		// A null license in the source list becomes a null entry, since DtoLicense.create returns
		// null for it.
		return licenses.stream().map(o -> DtoLicense.create(o)).collect(Collectors.toList());
	}

}

package de.obvara.cloudsuite.gears.password.service;

import de.obvara.cloudsuite.gears.password.backend.CtrlPassword;
import de.obvara.tools.crypto.ICryptdecFactory;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.jaxrs.ServiceImplementor;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The password related api endpoints.
 */
@Path("/v1/control/password")
@Component
@ServiceImplementor
public class SvcPassword {

	@Autowired
	private CtrlPassword ctrlPassword;

	/**
	 * Encrypts a plainValue based on a specific cryptdec factory.
	 * 
	 * @param request
	 *            the encryption parameters
	 * @return the encrypted value
	 */
	@POST
	@Path("/cryptdecs/encrypt")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	public DtoEncryptedValue doEncrypt(RequestEncrypt request) throws Exception {
		// The cryptdec id and plain value are passed as given, with no null check here; a null
		// request body fails with a NullPointerException.
		Secret encrypt = ctrlPassword.encrypt(request.getCryptDec(),
				request.getPlainValue());
		// Only the encoded form of the secret leaves the service.
		return DtoEncryptedValue.create(encrypt.getEncoded());
	}

	/**
	 * Get the list of available {@link ICryptdecFactory}
	 * 
	 * @return list of cryptdecs
	 */
	@GET
	@Path("/cryptdecs")
	@Produces({ MediaType.APPLICATION_JSON })
	public List<DtoCryptDec> getCryptDecs() throws Exception {
		// Each factory maps to a DTO carrying its id; a null entry becomes a null list element.
		Collection<ICryptdecFactory> passwordDecs = ctrlPassword.getCryptDecs();
		return passwordDecs.stream()
				.map(o -> DtoCryptDec.create(o))
				.collect(Collectors.toList());
	}
}

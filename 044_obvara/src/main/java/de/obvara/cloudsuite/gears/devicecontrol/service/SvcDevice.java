/*
 * Exposes device providers, devices, principals and credentials over REST under
 * /v1/control/device, passing path ids and request fields to the injected CtrlDevice and turning
 * each backend result into a Dto. The list endpoints sort their DTOs by label, ignoring case.
 * Principal creation works differently: it builds a FlowCreatePrincipal that holds a
 * MonitorConversation, runs the backend call on the inherited executor or on a synchronous one,
 * and publishes the conversation to the registry. It then returns a ConversationalResponse instead
 * of the principal. The other handlers run synchronously and let backend exceptions propagate to
 * the JAX-RS runtime.
 */
package de.obvara.cloudsuite.gears.devicecontrol.service;

import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.impl.SvcCommon;
import de.obvara.cloudsuite.gears.devicecontrol.backend.CtrlDevice;
import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.conversation.service.client.api.IntegrationOptions;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.concurrent.SynchronousExecutorService;
import de.obvara.tools.conversation.Conversational;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.MonitorConversation;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.jaxrs.Stateful;
import de.obvara.tools.loadbalance.LoadBalanced;
import de.obvara.tools.logging.slf4j.Slf4jTools;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/v1/control/device")
@Component
@ServiceImplementor
public class SvcDevice extends SvcCommon<ResultDevice> {

	/**
	 * Backend controller that every endpoint delegates to; it is set by Spring field injection, so
	 * it is null on an instance created outside the container.
	 */
	@Autowired
	private CtrlDevice ctrlDevice;

	/**
	 * Called first by doCreatePrincipal, before the request is validated. It wires a fresh flow to
	 * its conversation, so each call yields an independent flow and conversation.
	 */
	protected FlowCreatePrincipal createFlow(RequestPrincipalCreate request) {
		FlowCreatePrincipal flow = new FlowCreatePrincipal();

		// If the request options ask for asynchronous work, the monitored task runs on the
		// executor shared from the superclass; otherwise a new SynchronousExecutorService is
		// created for this request alone.
		ExecutorService service = FlowOptions.isAsynch(request) ? executor
				: new SynchronousExecutorService();
		MonitorConversation<ResultDevice> r = new MonitorConversation<>(
				"monitor", service);
		// release the flow when the conversation fails
		r.exceptionally(ex -> {
			flow.dispose();
			// Rethrowing after dispose keeps the conversation's stage failed, so downstream
			// observers still see the original error rather than a normal result.
			throw Conversation.rethrowable(ex);
		});
		// Later calls to flow.getConversation() in doCreatePrincipal depend on this assignment.
		flow.setConversation(r);
		// Tags the current logging context with the flow id, so log lines from this request can be
		// matched to the conversation.
		Slf4jTools.addCorrelation(null, flow.getId());
		return flow;
	}

	@POST
	@Path("/deviceProviders/{poolDeviceProviderId}/devices/{poolDeviceId}/addFilterExpression")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public DtoDevice doAddFilterEpression(
			@PathParam("poolDeviceProviderId") String poolDeviceProviderId,
			@PathParam("poolDeviceId") String poolDeviceId,
			RequestAddFilterExpression request) throws Exception {
		// Returns the device after the filter expression is added, converted so the caller sees
		// its updated state.
		IDevice device = ctrlDevice.addFilterExpression(poolDeviceProviderId,
				poolDeviceId, request.getExpression());
		return DtoDevice.create(device);
	}

	@POST
	@Path("/deviceProviders/{poolDeviceProviderId}/devices/{poolDeviceId}/addFilterPrincipal")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public DtoDevice doAddFilterPrincipal(
			@PathParam("poolDeviceProviderId") String poolDeviceProviderId,
			@PathParam("poolDeviceId") String poolDeviceId,
			RequestAddFilterPrincipal request) throws Exception {
		// The principal to add as a filter is named by provider, device and principal ids from the
		// body; these are separate from the path ids, which name the pool device being changed.
		IDevice device = ctrlDevice.addFilterPrincipal(poolDeviceProviderId,
				poolDeviceId, request.getDeviceProvider(), request.getDevice(),
				request.getPrincipal());
		return DtoDevice.create(device);
	}

	@POST
	@Path("/deviceProviders/{deviceProviderId}/devices/{deviceId}/control")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public DtoDevice doControl(
			@PathParam("deviceProviderId") String deviceProviderId,
			@PathParam("deviceId") String deviceId, RequestControl request)
			throws Exception {
		// The command string is forwarded unchanged; the response describes the device as the
		// backend returns it after the command.
		IDevice device = ctrlDevice.control(deviceProviderId, deviceId,
				request.getCommand());
		return DtoDevice.create(device);
	}

	@Conversational
	@LoadBalanced
	@Stateful(role = Stateful.Role.Producer)
	@POST
	@Path("/deviceProviders/{deviceProviderId}/devices/{deviceId}/createPrincipal")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ConversationalResponse doCreatePrincipal(
			@PathParam("deviceProviderId") String deviceProviderId,
			@PathParam("deviceId") String deviceId,
			RequestPrincipalCreate request) {

		// Created outside the try, so a failure while building the flow escapes as a request error
		// instead of failing the conversation.
		FlowCreatePrincipal flow = createFlow(request);
		try {
			// Runs inside the try, so a null request is not thrown to the client; it becomes an
			// exceptionally completed conversation that is still published.
			validateRequest(request);
			// Options must be stored on the flow before the next line, because the integration
			// options are read from the flow.
			flow.setOptions(request.getArgs());
			IntegrationOptions integrationOptions = FlowOptions
					.getIntegrationOptions(flow);
			// The root conversation and its integration options are registered before monitor
			// starts the work, so the running task can already see them.
			ConversationServiceTools.setRootConversation(flow.getConversation());
			ConversationServiceTools.setIntegrationOptions(
					flow.getConversation(), integrationOptions);
			// The supplier returns the backend's future mapped to a DtoPrincipal; the conversation
			// completes with that DTO or with the future's failure.
			flow.getConversation().monitor(() -> {
				return ctrlDevice.createPrincipal(deviceProviderId, deviceId, request.getArgs())
						.thenApply(p -> DtoPrincipal.create(p));
				});
		} catch (Exception e) {
			// Completing exceptionally triggers the handler set in createFlow, which disposes the
			// flow.
			flow.getConversation().completeExceptionally(e);
		}
		// Published on both the success and the failure path, so a client can always look the
		// conversation up.
		getConversationRegistry().publish(flow.getConversation());

		ConversationalResponse conversationalResponse = new ConversationalResponse();
		// The response is filled from the conversation, not from the principal, which may still be
		// under construction in asynchronous mode.
		finishRequest(conversationalResponse, flow.getConversation());
		return conversationalResponse;
	}

	@POST
	@Path("/deviceProviders/{poolDeviceProviderId}/devices/{poolDeviceId}/editPoolProperties")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public DtoDevice doEditPoolProperties(
			@PathParam("poolDeviceProviderId") String poolDeviceProviderId,
			@PathParam("poolDeviceId") String poolDeviceId,
			RequestEditPoolProperties request) throws Exception {
		IDevice device = ctrlDevice.editPoolProperties(poolDeviceProviderId,
				poolDeviceId, request.isAutoStart(), request.getTimeout());
		return DtoDevice.create(device);
	}

	@POST
	@Path("/deviceProviders/{deviceProviderId}/devices/{deviceId}/principals/{principalId}/pinCacheClear")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public void doPinCacheClear(
			@PathParam("deviceProviderId") String deviceProviderId,
			@PathParam("deviceId") String deviceId,
			@PathParam("principalId") String principalId,
			RequestPinCacheClear request) throws Exception {
		// Clears the cached PIN of the principal named by the path ids.
		ctrlDevice.pinCacheClear(deviceProviderId, deviceId, principalId);
	}

	@POST
	@Path("/deviceProviders/{deviceProviderId}/devices/{deviceId}/principals/{principalId}/pinCacheSet")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public void doPinCacheSet(
			@PathParam("deviceProviderId") String deviceProviderId,
			@PathParam("deviceId") String deviceId,
			@PathParam("principalId") String principalId,
			RequestPinCacheSet request) throws Exception {
		// The PIN is copied to a char array and wrapped by Secret.hide before it reaches the
		// backend; a null PIN throws NullPointerException before the backend is called.
		ctrlDevice.pinCacheSet(deviceProviderId, deviceId, principalId,
				Secret.hide(request.getPin().toCharArray()), request.isStore());
	}

	@POST
	@Path("/deviceProviders/{poolDeviceProviderId}/devices/{poolDeviceId}/removeFilterIndex")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public DtoDevice doRemoveFilterIndex(
			@PathParam("poolDeviceProviderId") String poolDeviceProviderId,
			@PathParam("poolDeviceId") String poolDeviceId,
			RequestRemoveFilterIndex request) throws Exception {
		// The index from the body picks which filter entry of the pool device is removed; the
		// updated device is returned.
		IDevice device = ctrlDevice.removeFilterIndex(poolDeviceProviderId,
				poolDeviceId, request.getIndex());
		return DtoDevice.create(device);
	}

	/**
	 * Remove the Principal {@code principalId}
	 * 
	 * @param principalId
	 *            The id of the Principal instance
	 */
	@DELETE
	@Path("/deviceProviders/{deviceProviderId}/devices/{deviceId}/principals/{principalId}")
	@Produces(MediaType.APPLICATION_JSON)
	public DtoPrincipal doRemovePrincipal(
			@PathParam("deviceProviderId") String deviceProviderId,
			@PathParam("deviceId") String deviceId,
			@PathParam("principalId") String principalId) throws Exception {
		// Returns the principal that was removed, converted to a DTO.
		IPrincipal beResult = ctrlDevice.removePrincipal(deviceProviderId,
				deviceId, principalId);
		return DtoPrincipal.create(beResult);
	}

	@GET
	@Path("/deviceProviders/{deviceProviderId}/devices/{deviceId}/credentials")
	@Produces(MediaType.APPLICATION_JSON)
	public List<DtoCredential> getCredentials(
			@PathParam("deviceProviderId") String deviceProviderId,
			@PathParam("deviceId") String deviceId) throws Exception {
		List<ICredential> beResult = ctrlDevice.getCredentials(
				deviceProviderId, deviceId);
		// Sorts after conversion by label, ignoring case, so "alpha", "Beta", "gamma" stay in that
		// order regardless of capitalisation.
		return beResult.stream().map((o) -> DtoCredential.create(o))
				.sorted((o1, o2) -> {
					return o1.getLabel().compareToIgnoreCase(o2.getLabel());
				}).collect(Collectors.toList());
	}

	@GET
	@Path("/deviceProviders/{deviceProviderId}")
	@Produces(MediaType.APPLICATION_JSON)
	public DtoDeviceProvider getDeviceProvider(
			@PathParam("deviceProviderId") String deviceProviderId)
			throws Exception {
		IDeviceProvider<?> beResult = ctrlDevice
				.getDeviceProvider(deviceProviderId);
		return DtoDeviceProvider.create((IDeviceProvider<?>) beResult);
	}

	@GET
	@Path("/deviceProviders")
	@Produces(MediaType.APPLICATION_JSON)
	public List<DtoDeviceProvider> getDeviceProviders() throws Exception {
		// All providers are fetched, then sorted by label, ignoring case, the same way as
		// credentials and principals.
		List<IDeviceProvider<?>> beResult = ctrlDevice.getDeviceProviders();
		return beResult.stream()
				.map((o) -> DtoDeviceProvider.create((IDeviceProvider<?>) o))
				.sorted((o1, o2) -> {
					return o1.getLabel().compareToIgnoreCase(o2.getLabel());
				}).collect(Collectors.toList());
	}

	@GET
	@Path("/deviceProviders/{deviceProviderId}/devices/{deviceId}/principals/{principalId}")
	@Produces(MediaType.APPLICATION_JSON)
	public DtoPrincipal getPrincipal(
			@PathParam("deviceProviderId") String deviceProviderId,
			@PathParam("deviceId") String deviceId,
			@PathParam("principalId") String principalId) throws Exception {
		// Looks up one principal by the three path ids and converts it.
		IPrincipal beResult = ctrlDevice.getPrincipal(deviceProviderId,
				deviceId, principalId);
		return DtoPrincipal.create(beResult);
	}

	@GET
	@Path("/deviceProviders/{deviceProviderId}/devices/{deviceId}/principals/{principalId}/certificate")
	public Response getPrincipalCertificate(
			@PathParam("deviceProviderId") String deviceProviderId,
			@PathParam("deviceId") String deviceId,
			@PathParam("principalId") String principalId) throws Exception {
		IX509PublicKeyCertificate certificate = ctrlDevice
				.getPrincipalCertificate(deviceProviderId, deviceId,
						principalId);
		// The download name is derived from the principal id, so principal "p1" is offered as
		// "p1.cer".
		String filename = PathTools.getName(principalId + ".cer");
		// The certificate's encoded bytes are sent as the body; without a @Produces annotation the
		// content type is set by an explicit header, and the Content-Disposition header makes
		// clients treat the body as a file download.
		return Response.ok(certificate.getEncoded())
				.header("Content-type", "application/octet-stream")
				.header("Content-Disposition",
						"attachment; filename=\"" + filename + "\"").build();
	}

	@GET
	@Path("/deviceProviders/{deviceProviderId}/devices/{deviceId}/principals")
	@Produces(MediaType.APPLICATION_JSON)
	public List<DtoPrincipal> getPrincipals(
			@PathParam("deviceProviderId") String deviceProviderId,
			@PathParam("deviceId") String deviceId) throws Exception {
		List<IPrincipal> beResult = ctrlDevice.getPrincipals(deviceProviderId,
				deviceId);
		// Principals are converted, then ordered by label, ignoring case, before the list is
		// returned.
		return beResult.stream().map((o) -> DtoPrincipal.create(o))
				.sorted((o1, o2) -> {
					return o1.getLabel().compareToIgnoreCase(o2.getLabel());
				}).collect(Collectors.toList());
	}

	/**
	 * Checks only for a null request; the IllegalArgumentException is caught by doCreatePrincipal
	 * and turned into a failed conversation.
	 */
	protected void validateRequest(RequestPrincipalCreate request) {
		if (request == null)
			throw new IllegalArgumentException("request can not be empty");
	}

}

package de.obvara.tools.conversation.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.conversation.service.client.api.DtoCancelStage;
import de.obvara.conversation.service.client.api.DtoConversationSnapshot;
import de.obvara.conversation.service.client.api.DtoProcessingStage;
import de.obvara.conversation.service.client.api.DtoResultStage;
import de.obvara.conversation.service.client.api.IntegrationOptions;
import de.obvara.conversation.service.client.api.RequestAcknowledge;
import de.obvara.conversation.service.client.api.RequestCancel;
import de.obvara.conversation.service.component.api.Outcome;
import de.obvara.tools.conversation.ConversationExpired;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.conversation.impl.ProcessingStage;
import de.obvara.tools.conversation.impl.RequestInputStage;
import de.obvara.tools.conversation.impl.StandardConversationRegistry;
import de.obvara.tools.jaxrs.IRequestContext;
import de.obvara.tools.servicelocator.ServiceLocator;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import org.glassfish.jersey.server.CloseableService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Conversations published in a {@link StandardConversationRegistry} are driven by a partner
 * through {@link SvcConversation}: acknowledged, resumed, cancelled and finally disposed.
 */
class SvcConversationTest {

	/**
	 * Links and redirect locations the service builds start with this context.
	 */
	private static final String CONTEXT = "https://server.example/app/";

	/**
	 * Closers the request would run when it is closed.
	 */
	private final List<Closeable> closers = new ArrayList<>();

	private final StandardConversationRegistry registry = new StandardConversationRegistry();

	/**
	 * Keeps the closeables instead of running them at the request's end, so the test decides when
	 * the request ends.
	 */
	private final SvcConversation service = new SvcConversation() {
		@Override
		protected CloseableService getClosableService() {
			return new CloseableService() {
				@Override
				public boolean add(Closeable closeable) {
					return closers.add(closeable);
				}

				// Does nothing; the test runs the collected closers itself.
				@Override
				public void close() {
				}
			};
		}
	};

	@BeforeEach
	void setUp() {
		// Registered globally for the service to build its URIs, and removed after each test so
		// later tests do not see it.
		ServiceLocator.get().put(IRequestContext.class, new IRequestContext() {
			@Override
			public UriBuilder getUriBuilderContext() {
				return UriBuilder.fromUri(CONTEXT);
			}

			@Override
			public UriBuilder getUriBuilderRoot() {
				return UriBuilder.fromUri("https://server.example/");
			}
		});
		service.setConversationRegistry(registry);
	}

	@AfterEach
	void tearDown() {
		ServiceLocator.get().remove(IRequestContext.class);
	}

	@Test
	void partnerDrivesPublishedConversations() throws Exception {
		// a signing conversation asks for a PIN, then processes until the partner resumes it
		Conversation<String> signing = new Conversation<>("signing");
		// The partner's resume finds this conversation by this attribute.
		signing.setAttribute("tag", "alice");
		List<Object> pins = new ArrayList<>();
		RequestInputStage pinStage = new RequestInputStage();
		pinStage.setType("pin");
		// The PIN moves the conversation to processing, which completes only on an acknowledgement
		// whose outcome is ok.
		pinStage.onAck(pin -> {
			pins.add(pin);
			ProcessingStage processing = new ProcessingStage("signing");
			processing.onAck(outcome -> {
				if (Outcome.create(outcome).isOk()) {
					signing.complete("signed");
				}
			});
			signing.setReplyStage(processing);
		});
		signing.setReplyStage(pinStage);
		registry.publish(signing);

		RequestAcknowledge acknowledge = new RequestAcknowledge(signing.getHandle());
		// Names the PIN stage so the acknowledgement is not dropped as outdated.
		acknowledge.setInReplyTo(pinStage.getId());
		acknowledge.setValue("1234");
		DtoConversationSnapshot snapshot = service.acknowledge(acknowledge).getSnapshot();
		assertEquals(List.of("1234"), pins);
		assertEquals(signing.getHandle(), snapshot.getConversationHandle());
		assertInstanceOf(DtoProcessingStage.class, snapshot.getReplyStage());
		// The cancel link is the context plus api/v1/flow/conversation/cancel.
		assertEquals(CONTEXT + "api/v1/flow/conversation/cancel", snapshot.getLink("cancel"));

		// resumed by the attributes it carries, as a partner portal returns
		String attributes = Base64.getEncoder()
				.encodeToString("{tag: \"alice\"}".getBytes(StandardCharsets.UTF_8));
		Response resumed = service.resumeGet(null, attributes, "ok");
		// The resume answers with a 302 redirect to the close path under the context.
		assertEquals(Response.Status.FOUND.getStatusCode(), resumed.getStatus());
		assertEquals(URI.create(CONTEXT + "api/v1/flow/conversation/close/"), resumed.getLocation());
		assertEquals("signed", signing.get());

		// the result is replied once; the request's end disposes the conversation
		snapshot = service.acknowledge(new RequestAcknowledge(signing.getHandle())).getSnapshot();
		assertEquals("signed", assertInstanceOf(DtoResultStage.class, snapshot.getReplyStage()).getResult());
		assertThrows(ConversationExpired.class,
				() -> service.acknowledge(new RequestAcknowledge(signing.getHandle())));
		// Running the closers stands for the end of the request and removes the conversation from
		// the registry.
		for (Closeable closer : closers) {
			closer.close();
		}
		assertFalse(registry.getConversations().findAny().isPresent());

		// another conversation is cancelled by the partner
		Conversation<String> other = new Conversation<>("other");
		registry.publish(other);
		service.cancel(new RequestCancel(other.getHandle()));
		assertTrue(other.isCancelled());
		// A cancelled conversation still answers an acknowledgement, with a cancel stage.
		snapshot = service.acknowledge(new RequestAcknowledge(other.getHandle())).getSnapshot();
		assertInstanceOf(DtoCancelStage.class, snapshot.getReplyStage());
		// An unknown handle fails with ConversationExpired.
		assertThrows(ConversationExpired.class, () -> service.cancel(new RequestCancel("unknown")));
	}

	@Test
	void redirectCarriesConversationUnlessAutoDisposed() throws IOException {
		Conversation<String> conversation = new Conversation<>("redirect");
		HttpRedirectStage stage = new HttpRedirectStage("https://portal.example/consent?x=1", false, true);
		conversation.setReplyStage(stage);

		// The portal's own query stays and the conversation handle and stage id are added;
		// compared as sets, so their order is free.
		URI target = URI.create(ConversationServiceTools.getHttpRedirectTargetUri(conversation, stage));
		assertEquals(Set.of("x=1", "conversation=" + conversation.getHandle(), "stage=" + stage.getId()),
				Set.of(target.getQuery().split("&")));

		IntegrationOptions options = new IntegrationOptions();
		options.setRedirectUri("https://client.example/back");
		// With auto-dispose and a redirect URI, the query carries the redirect URI in place of
		// conversation and stage.
		options.setAutoDispose(true);
		ConversationServiceTools.setIntegrationOptions(conversation, options);
		target = URI.create(ConversationServiceTools.getHttpRedirectTargetUri(conversation, stage));
		assertEquals(Set.of("x=1", "redirectUri=https://client.example/back"), Set.of(target.getQuery().split("&")));
	}
}

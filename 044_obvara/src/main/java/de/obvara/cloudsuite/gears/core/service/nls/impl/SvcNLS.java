package de.obvara.cloudsuite.gears.core.service.nls.impl;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageBundleFactory;
import de.obvara.tools.nls.NlsContext;
import de.obvara.tools.reflect.ClassLoaderTools;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;

import java.util.Locale;

import org.springframework.stereotype.Component;

/**
 * Service implementation to handle i18n messages.
 */
@ServiceImplementor
@Path("/v1/nls")
@Component
public class SvcNLS {

	/**
	 * Returns a map which can be used for i18n lookups.
	 *
	 * @param language
	 *            The requested language.
	 * @param baseName
	 *            the base name of the message bundle.
	 * @return A map that contain the message code as keys and the localized message as values.
	 */
	@GET
	@Path("/messages/{language}")
	@Produces(MediaType.APPLICATION_JSON)
	public IArgs getNLS(@PathParam("language") String language,
						@QueryParam("baseName") String baseName) {

		// An unknown or malformed tag does not throw but yields a locale without a language.
		Locale locale = Locale.forLanguageTag(language);

		// The locale is pushed before the bundle is read, so every lookup below resolves in the
		// requested language; the finally block pops it again even when a lookup fails.
		NlsContext.get().pushLocale(locale);

		try {
			IArgs messages = Args.create();
			// A missing baseName query parameter is replaced by the empty string rather than
			// rejected.
			String name = baseName == null ? "" : baseName;
			ClassLoader classLoader = ClassLoaderTools.defaultClassLoader();
			IMessageBundle bundle = MessageBundleFactory.get().getMessageBundle(name, classLoader);

			for (String code : bundle.getCodes()) {
				// Codes are stored as paths, so dotted codes end up as nested maps in the returned
				// JSON rather than flat keys.
				ArgTools.putPath(messages, code, bundle.getString(code));
			}

			return messages;
		} finally {
			NlsContext.get().popLocale();
		}
	}
}

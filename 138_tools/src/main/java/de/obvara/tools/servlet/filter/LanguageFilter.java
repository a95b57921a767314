package de.obvara.tools.servlet.filter;

import java.io.IOException;
import java.util.Locale;

import de.obvara.tools.nls.NlsContext;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

/**
 * Serves each request in the language of the client: the parameter "lang" (a language tag) if
 * given, else the preferred locale of the request (Accept-Language), is the locale of the
 * {@link NlsContext} for the time of the request.
 */
public class LanguageFilter implements Filter {

	public static final String PARAM_LANG = "lang"; //$NON-NLS-1$

	public LanguageFilter() {
		super();
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		Locale locale = null;
		String lang = request.getParameter(PARAM_LANG);
		if (lang != null && !lang.trim().isEmpty()) {
			// Underscores become hyphens so "de_CH" is read like the tag "de-CH"; a tag that
			// cannot be parsed gives a locale with an empty language.
			locale = Locale.forLanguageTag(lang.trim().replace('_', '-'));
		}
		// An empty language falls back to the locale of the request (Accept-Language).
		if (locale == null || locale.getLanguage().isEmpty()) {
			locale = request.getLocale();
		}
		// The push is paired with the pop in finally, so the locale stack stays balanced even when
		// the chain throws.
		NlsContext.get().pushLocale(locale);
		try {
			chain.doFilter(request, response);
		} finally {
			NlsContext.get().popLocale();
		}
	}
}

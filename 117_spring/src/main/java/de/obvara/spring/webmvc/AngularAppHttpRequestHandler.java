package de.obvara.spring.webmvc;

import de.obvara.tools.file.PathTools;
import de.obvara.tools.servlet.common.ServletTools;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.web.servlet.resource.PathResourceResolver;
import org.springframework.web.servlet.resource.ResourceHttpRequestHandler;
import org.springframework.web.servlet.resource.ResourceResolver;
import org.springframework.web.servlet.resource.ResourceTransformer;
import org.springframework.web.servlet.resource.ResourceTransformerChain;
import org.springframework.web.servlet.resource.TransformedResource;

/**
 * A {@link ResourceHttpRequestHandler} that serves a bundled Angular
 * application from the class path.
 * <p>
 * {@link AngularAppHttpRequestHandler} adds these features:
 * <ul>
 * <li>The static path below "classpath:/static/" to serve can be configured
 * (defaults to the application name).</li>
 * <li>The application name can be configured.</li>
 * <li>Additional override locations can be installed.</li>
 * </ul>
 * The <em>override locations</em> are queried in ascending order before the
 * static location.<br>
 * Requests for resources without an extension are answered with the
 * index.html, whose &lt;base&gt; element is rewritten to point to the local
 * path of the current application. This is due to Angular not handling path
 * mapping rewrites.
 * <p>
 * The index page rewrite can be adjusted by using setAppPath operation. The
 * base path is built as
 * 
 * <pre>
 *  `{contextPath}/{appName}/`
 *  if appPath is not empty
 *  `{contextPath}/{appPath}/{appName}/`
 * </pre>
 * 
 */
public class AngularAppHttpRequestHandler extends ResourceHttpRequestHandler {

	/**
	 * Additional override locations to the standard locations configured.
	 */
	private final List<Resource> overrideLocations = new ArrayList<>();

	/**
	 * The application name, used for the base path and as default static path.
	 */
	private String appName;

	/**
	 * The additional application path added to the ordinary context path.
	 * Normally bundled angular apps will not have this additional path component,
	 * but additional apps might.
	 */
	private String appPath;

	/**
	 * The static path below "classpath:/static/" containing the angular app.
	 */
	private String staticPath;

	public void addOverrideLocation(Resource overrideLocation) {
		this.overrideLocations.add(overrideLocation);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// explicitly set locations: override locations first, then the static path
		String tmpPath = PathTools.join("classpath:/static/", getStaticPath());

		// Override locations are listed first, so they take precedence over the bundled static
		// files.
		List<Resource> locations = new ArrayList<>();
		locations.addAll(getOverrideLocations());

		ApplicationContext applicationContext = obtainApplicationContext();
		// For example, the app name "admin" with no static path gives "classpath:/static/admin/".
		locations.add(applicationContext.getResource(tmpPath));

		// The locations must be set before super.afterPropertiesSet(), which reads them.
		setLocations(locations);

		// rewrite all requests to resources without an ending to point to the
		// index page
		setResourceResolvers(Arrays.<ResourceResolver>asList(new PathResourceResolver() {
			@Override
			protected Resource getResource(String resourcePath, Resource location) throws IOException {
				// Any path without a dot is served as index.html so that Angular client routes
				// load the app. A dotted route segment, such as "v1.2", is looked up as a file
				// instead.
				if (!resourcePath.contains(".")) {
					// no extension, should be a folder
					resourcePath = "index.html";
				}
				return super.getResource(resourcePath, location);
			}
		}));

		// add the ng path rewriter
		List<ResourceTransformer> resourceTransformers = new ArrayList<>(getResourceTransformers());
		// Appended after any configured transformers, so the index rewrite runs on their output.
		resourceTransformers.add(this::transformNgIndex);
		setResourceTransformers(resourceTransformers);

		// Called last, so that the locations, resolvers and transformers set above are all in
		// place.
		super.afterPropertiesSet();
	}

	public String getAppName() {
		return appName;
	}

	public String getAppPath() {
		return appPath;
	}

	/**
	 * Returns a copy, so callers cannot change the internal list.
	 */
	public List<Resource> getOverrideLocations() {
		return new ArrayList<>(overrideLocations);
	}

	public String getStaticPath() {
		// Falls back to the app name. If both are empty, the result depends on how PathTools
		// handles null.
		if (StringTools.isEmpty(staticPath)) {
			return PathTools.withTrailingSeparator(getAppName());
		}
		return PathTools.withTrailingSeparator(staticPath);
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}

	public void setStaticPath(String path) {
		this.staticPath = path;
	}

	/**
	 * Rewrite the angular index.html to have the correct <base> path.
	 * 
	 * The path set is built from the request context path, the optional
	 * application path and the application name.
	 * 
	 * @param request
	 *            the current request the resource is generated for
	 * @param resource
	 *            the resource generated (that might be rewritten here)
	 * @param transformerChain
	 *            the current transformer chain
	 * @return the (rewritten) resource
	 * @throws IOException
	 */
	protected Resource transformNgIndex(HttpServletRequest request, Resource resource,
			ResourceTransformerChain transformerChain) throws IOException {
		// Earlier transformers run first, and only their result is inspected.
		resource = transformerChain.transform(request, resource);

		String filename = resource.getFilename();
		if (!"index.html".equals(filename)) {
			return resource;
		}
		// The whole file is read into memory and decoded as UTF-8.
		String content = StreamTools.getString(resource.getInputStream(), StandardCharsets.UTF_8);
		String baseHref = ServletTools.getRequestContextPath(request);
		// For example, context "/ctx", app path "apps" and name "admin" give "/ctx/apps/admin/".
		if (!StringTools.isEmpty(getAppPath())) {
			baseHref = PathTools.join(baseHref, getAppPath());
		}
		baseHref = PathTools.join(baseHref, getAppName());
		baseHref = PathTools.withTrailingSeparator(baseHref);
		// gummihammer method to replace the given base element
		content = content.replaceAll("<base href=\".*\">",
				"<base href=\"" + baseHref + "\">");
		// The output is re-encoded as UTF-8 and wraps the original resource.
		return new TransformedResource(resource, content.getBytes(StandardCharsets.UTF_8));
	}
}

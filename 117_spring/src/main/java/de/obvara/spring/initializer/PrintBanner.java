/*
 * Context initializer that logs a banner text file from the classpath line by line at info level.
 * It checks three names, most specific first, and prints only the first that exists. When none
 * exists, nothing is printed. A read failure is logged as a warning and does not stop startup.
 */
package de.obvara.spring.initializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.Order;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

@Order()
public class PrintBanner extends
		CommonApplicationContextInitializer<ConfigurableApplicationContext> {
	private static final Logger Log = LoggerFactory
			.getLogger(PrintBanner.class);

	@Override
	public void initialize(ConfigurableApplicationContext context) {
		super.initialize(context);
		// For family "f" and name "n" the candidates are "f.n.banner.txt", "f.banner.txt", then
		// "banner.txt".
		Stream<String> sources = Stream.of(getApplicationComponent().getApplicationFamily() + "." + getApplicationComponent().getName() + ".banner.txt", getApplicationComponent().getApplicationFamily() + ".banner.txt", "banner.txt");
		sources.map(ClassPathResource::new).filter(Resource::exists).findFirst().ifPresent((resource) -> {
			printBanner(resource);
		});
	}

	private void printBanner(Resource resource) {
		try (
				InputStream in = resource.getInputStream();
				InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
				BufferedReader br = new BufferedReader(reader);
		) {
			// The file is decoded as UTF-8, and each line becomes its own log entry.
			br.lines().forEach(Log::info);
		} catch (IOException e) {
			Log.warn("Failed to read banner from {}", resource, e);
		}
	}

	@Override
	public String toString() {
		return "banner printer";
	}

}

/*
 * Serves one shared ObjectMapper to JAX-RS for every type, built once in init after Spring has
 * injected the repository.
 */
package de.obvara.cloudsuite.gears.service.jackson;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.cloudsuite.gears.repository.api.IRepository;

import jakarta.annotation.PostConstruct;
import jakarta.ws.rs.ext.ContextResolver;
import jakarta.ws.rs.ext.Provider;

import org.springframework.beans.factory.annotation.Autowired;

@Provider
public class ObjectMapperResolver implements ContextResolver<ObjectMapper> {

	@Autowired
	private IRepository repository;

	private ObjectMapper objectMapper;

	@Override
	public ObjectMapper getContext(Class<?> type) {
		// Null until init has run; calling setRepository afterwards does not rebuild the mapper.
		return objectMapper;
	}

	public IRepository getRepository() {
		return repository;
	}

	@PostConstruct
	public void init() {
		objectMapper = JacksonMapperTools.createObjectMapper(getRepository());
	}

	public void setRepository(IRepository repository) {
		this.repository = repository;
	}

}

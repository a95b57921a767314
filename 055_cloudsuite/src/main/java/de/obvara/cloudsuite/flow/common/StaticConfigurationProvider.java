/*
 * Finds flow configurations by class and id, first among Spring-managed beans, then among files
 * already loaded from the shared configuration folder, and finally by reading a new JSON file
 * there. Files live at the shared configurations folder under the class name, as <id>.json. Each
 * loaded file is kept in a StaticConfigurationHolder and resynched before it is returned again.
 * init must run before any load, since it builds the lenient JSON mapper.
 */
package de.obvara.cloudsuite.flow.common;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdDelegatingDeserializer;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdDelegatingSerializer;

import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jackson.ArgsToJavaConverter;
import de.obvara.tools.jackson.JavaToArgsConverter;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;
import de.obvara.widget.json.WidgetModule;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Load and cache static flow configurations from the filesystem.
 *
 */
public class StaticConfigurationProvider implements IConfigurationProvider {

    private ObjectMapper mapper;

    /**
     * Resolved from the cloudsuite.config.shared property with /configurations appended.
     */
    @Value("${cloudsuite.config.shared}/configurations")
    private File externalPath;

    /**
     * Null when no FlowConfiguration beans exist, which getConfiguration checks.
     */
    @Autowired(required = false)
    private List<FlowConfiguration> springConfigurations;

    /**
     * Copy-on-write so lookups can iterate while another thread adds a newly loaded holder.
     */
    private List<StaticConfigurationHolder> externalConfigurations = new CopyOnWriteArrayList<>();

    /**
     * Matches on type, then either on the default flag when no id is given or on exact id equality
     * otherwise.
     */
    protected <T extends FlowConfiguration> boolean accept(FlowConfiguration configuration,
            Class<T> clazz, String id) {
        if (clazz.isInstance(configuration)) {
            if (StringTools.isEmpty(id)) {
                if (configuration.isDefaultValue()) {
                    return true;
                }
            } else {
                if (id.equals(configuration.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public <T extends FlowConfiguration> T getConfiguration(Class<T> clazz, String id) {
        // Spring beans take precedence over file configurations with the same id and are returned
        // without any reload.
        if (springConfigurations != null) {
            for (FlowConfiguration config : springConfigurations) {
                if (accept(config, clazz, id)) {
                    return clazz.cast(config);
                }
            }
        }
        for (StaticConfigurationHolder holder : externalConfigurations) {
            if (accept(holder.getConfiguration(), clazz, id)) {
                // Reloads the file if it changed since it was read, then returns the possibly
                // replaced configuration.
                holder.synch();
                return clazz.cast(holder.getConfiguration());
            }
        }
        // nothing cached - check if there exists an external one...
        if (StringTools.isEmpty(id)) {
            // do not search for the default configuration
            return null;
        }
        try {
            // Unknown ids throw rather than return null: a missing file, a path outside the folder
            // and a file that vanished before reading all end at the not-found exception below.
            StaticConfigurationHolder newHolder = load(clazz, id);
            if (newHolder != null) {
                externalConfigurations.add(newHolder);
                return clazz.cast(newHolder.getConfiguration());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("configuration '" + id + "' cannot be loaded ("
                    + ExceptionTools.getMessage(e) + ")", e);
        }
        throw new IllegalArgumentException("configuration '" + id + "' not found");
    }

    public ObjectMapper getMapper() {
        return mapper;
    }

    @PostConstruct
    public void init() {
        SimpleModule module = new SimpleModule();
        // IArgs values are mapped through plain Java values in both directions, matching the field
        // converters on FlowConfiguration.
        module.addSerializer(IArgs.class,
                (JsonSerializer) new StdDelegatingSerializer(new ArgsToJavaConverter()));
        module.addDeserializer(IArgs.class,
                (JsonDeserializer) new StdDelegatingDeserializer(new JavaToArgsConverter()));

        // Accepts relaxed JSON: comments, single quotes, trailing commas and unquoted field names.
        mapper = JsonMapper.builder()
                .enable(JsonReadFeature.ALLOW_JAVA_COMMENTS)
                .enable(JsonReadFeature.ALLOW_SINGLE_QUOTES)
                .enable(JsonReadFeature.ALLOW_TRAILING_COMMA)
                .enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES).addModule(new WidgetModule())
                .addModule(module).build();

    }

    protected <T extends FlowConfiguration> T load(Class<T> clazz, ILocator locator)
            throws IOException {
        InputStream is = locator.getInputStream();
        T result = getMapper().readValue(is, clazz);
        // The id comes from the file name, so a file that declares its own id is rejected.
        if (!StringTools.isEmpty(result.getId())) {
            throw new IllegalArgumentException("'id' must be empty");
        }
        result.setId(PathTools.getBaseName(locator.getName()));
        return result;
    }

    protected <T extends FlowConfiguration> StaticConfigurationHolder load(Class<T> clazz, String id)
            throws IOException {
        // For class com.example.ReportConfiguration and id sales this resolves to
        // externalPath/com.example.ReportConfiguration/sales.json.
        File folder = new File(externalPath, clazz.getName());
        File file = new File(folder, id + ".json");
        // An id such as ../other normalizes to externalPath/other.json, outside the class folder,
        // and is refused here.
        if (!isInsideFolder(folder, file)) {
            return null;
        }
        FileLocator locator = new FileLocator(file);
        if (!locator.exists()) {
            return null;
        }
        locator.setSynchSynchronous(true);
        try {
            T config = load(clazz, locator);
            return new StaticConfigurationHolder(this, locator, config);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private boolean isInsideFolder(File folder, File file) {
        Path base = folder.toPath().toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        return target.startsWith(base) && !target.equals(base);
    }

    public void setMapper(ObjectMapper mapper) {
        this.mapper = mapper;
    }

}

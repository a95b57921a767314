package de.obvara.cloudsuite.gears.devicecontrol.service;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.cloudsuite.gears.core.service.common.api.IOptionSupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jackson.ArgsToJavaConverter;
import de.obvara.tools.jackson.JavaToArgsConverter;

/**
 * A request to create a principal on a device. The args are handed to the device and also serve
 * as the options of the creating flow (for example "asynch").
 */
public class RequestPrincipalCreate implements IOptionSupport {

    /**
     * The converters map between IArgs and plain Java values, so the args travel as ordinary JSON.
     */
    @JsonSerialize(converter = ArgsToJavaConverter.class)
    @JsonDeserialize(converter = JavaToArgsConverter.class)
    private IArgs args = Args.create();

    public IArgs getArgs() {
        return args;
    }

    @Override
    public Object getOption(String key) {
        // Options and args are the same map, so an option read here is one that is handed to the
        // device.
        return args.get(key);
    }

    /**
     * A null value leaves an empty args, so getArgs stays non-null.
     */
    public void setArgs(IArgs args) {
        this.args = args == null ? Args.create() : args;
    }

    @Override
    public void setOption(String key, Object value) {
        // This writes into the args handed to the device, so an option set here is also sent.
        args.put(key, value);
    }

}

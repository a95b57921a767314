/*
 * Context initializer that logs the application component's version tree, one indented line per
 * node. The root is always printed. A child is printed only when it has a non-empty version, but
 * its children are still visited.
 */
package de.obvara.spring.initializer;

import de.obvara.tools.component.ComponentInfo;
import de.obvara.tools.string.StringTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.Order;

@Order()
public class PrintVersion extends CommonApplicationContextInitializer {
    private static final Logger Log = LoggerFactory.getLogger(PrintVersion.class);

    /**
     * Level 0 gives no prefix. Level 1 gives "+- ". Level 3 runs the loop twice, giving six spaces
     * then "+- ". After the loop i equals max(level-1, 0), so the marker is added whenever level >
     * 0.
     */
    protected String createMessage(ComponentInfo info, int level) {
        StringBuilder sb = new StringBuilder();
        int i;
        for (i = 0; i < level - 1; i++) {
            sb.append("   ");
        }
        if (i < level) {
            sb.append("+- ");
        }
        sb.append(info.toStringShort());
        return sb.toString();
    }

    @Override
    public void initialize(ConfigurableApplicationContext ctxt) {
        super.initialize(ctxt);
        // createChildren is called before the walk, so the logged tree is the one it builds.
        getApplicationComponent().createChildren();
        logComponentInfo(getApplicationComponent());
    }

    protected void logComponentInfo(ComponentInfo root) {
        Log.info("");
        Log.info("version info:");
        logComponentInfo(root, 0);
    }

    protected void logComponentInfo(ComponentInfo info, int level) {
        // Skipping a versionless node does not prune its subtree; recursion below still runs.
        if (level == 0 || !StringTools.isEmpty(info.getVersion())) {
            Log.info(createMessage(info, level));
        }
        for (ComponentInfo child : info.getChildren()) {
            logComponentInfo(child, level + 1);
        }
    }

    @Override
    public String toString() {
        return "version printer";
    }

}

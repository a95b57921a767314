/*
 * Handles "pool" elements of an extension point. Insert builds a CommonPool from the element and
 * has the PoolDeviceProvider create a device for it; update reconfigures the pool of the device
 * whose id matches the element's id; delete unregisters that device. Each returns the affected
 * pool, or null when nothing matched or creation failed, and elements with other names go to the
 * superclass. Devices are found by scanning the provider's devices for an equal id.
 */
package de.obvara.security.device.pool.claptz;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.pool.device.PoolDevice;
import de.obvara.security.device.pool.device.PoolDeviceProvider;
import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.reflect.ObjectCreationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class PoolInstaller extends ExtensionPointHandlerAdapter {

  private static final Logger Log = LoggerFactory
      .getLogger(PoolInstaller.class);

  public static final String XE_POOL = "pool"; //$NON-NLS-1$

  public static final String XP_POOLSIGNING = "de.obvara.security.device.pool.signing"; //$NON-NLS-1$

  @Override
  protected Object basicInstallDelete(IExtension extension, IElement element) {
    if (XE_POOL.equals(element.getName())) {
      // A missing id attribute gives null, which equals no device id, so nothing is unregistered.
      String id = element.attributeValue("id", null); //$NON-NLS-1$
      PoolDeviceProvider provider = DeviceTools
          .lookupDeviceProvider(PoolDeviceProvider.class);
      if (provider != null) {
        for (PoolDevice device : provider) {
          if (device.getId().equals(id)) {
            provider.unregisterDevice(device);
            // The method returns at the first match, so only one device with that id is
            // unregistered.
            return device.getPool();
          }
        }
      }
      // Null when no provider is registered or no device has the id.
      return null;
    }
    return super.basicInstallDelete(extension, element);
  }

  @Override
  protected Object basicInstallInsert(IExtension extension, IElement element) {
    if (XE_POOL.equals(element.getName())) {
      try {
        // The pool is built from the element using the extension's provider and empty creation
        // arguments.
        CommonPool pool = ElementTools.createObject(element,
            CommonPool.class, extension.getProvider(), Args.create());
        PoolDeviceProvider provider = DeviceTools
            .lookupDeviceProvider(PoolDeviceProvider.class);
        IArgs args = Args.create();
        args.put("pool", pool); //$NON-NLS-1$
        // The provider creates the device from arguments that hold the new pool under the key
        // "pool".
        provider.createInstance(args);
        return pool;
      } catch (ObjectCreationException e) {
        String msg = "error creating object"; //$NON-NLS-1$
        log(Log, Level.ERROR, extension, element, msg, e);
      } catch (LicenseException e) {
        String msg = "license error"; //$NON-NLS-1$
        log(Log, Level.ERROR, extension, element, msg, e);
      }
      // Creation and license errors are logged with the element and end in null; other exceptions
      // propagate.
      return null;
    }
    return super.basicInstallInsert(extension, element);
  }

  @Override
  protected Object basicInstallUpdate(IExtension extension, IElement element) {
    if (XE_POOL.equals(element.getName())) {
      try {
        String id = element.attributeValue("id", null); //$NON-NLS-1$
        PoolDeviceProvider provider = DeviceTools
            .lookupDeviceProvider(PoolDeviceProvider.class);
        // Without a provider there is nothing to update.
        if (provider == null) {
          return null;
        }
        for (PoolDevice device : provider) {
          if (device.getId().equals(id)) {
            // A pool that is not IElementConfigurable keeps its settings but is still returned as
            // the result.
            if (device.getPool() instanceof IElementConfigurable) {
              ((IElementConfigurable) device.getPool()).configure(element);
            }
            return device.getPool();
          }
        }
        // An unknown id is logged as an error and not treated as an insert.
        String msg = "no pool with id " + id; //$NON-NLS-1$
        log(Log, Level.ERROR, extension, element, msg, null);
        return null;
      } catch (Exception e) {
        String msg = "error creating pool"; //$NON-NLS-1$
        log(Log, Level.ERROR, extension, element, msg, e);
      }
      return null;
    }
    return super.basicInstallUpdate(extension, element);
  }

}

/*
 * Spring configuration that registers one PoolDeviceProvider bean under the name
 * "deviceProvider.pool", built with its no-argument constructor.
 */
package de.obvara.component.spring;

import de.obvara.security.device.pool.device.PoolDeviceProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PoolDeviceConfiguration {

  @Bean(name = "deviceProvider.pool")
  public PoolDeviceProvider poolDeviceProvider() {
    return new PoolDeviceProvider();
  }
}

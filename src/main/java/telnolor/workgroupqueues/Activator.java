/*
 * Abstract OSGi bundle activator: on start it registers the class chosen by getComponentClass as a
 * service under the Class interface, and stop does nothing.
 */
package telnolor.workgroupqueues;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public abstract class Activator
		implements BundleActivator {

	protected abstract Class<? extends WorkgroupQueuesComponent> getComponentClass();

	@Override
	public void start(BundleContext context) {
		context.registerService(Class.class, getComponentClass(), null);
	}

	@Override
	public void stop(BundleContext context) {
	}
}

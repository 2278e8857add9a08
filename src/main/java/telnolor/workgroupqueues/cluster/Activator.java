/*
 * Makes activation use the clustered workgroup-queues component by returning its class from the
 * parent activator's hook.
 */
package telnolor.workgroupqueues.cluster;

import telnolor.workgroupqueues.WorkgroupQueuesComponent;

public class Activator
		extends telnolor.workgroupqueues.Activator {

	@Override
	protected Class<? extends WorkgroupQueuesComponent> getComponentClass() {
		return WorkgroupQueuesClusteredComponent.class;
	}
}

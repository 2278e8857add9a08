/*
 * Passes packets, node connects and disconnects and the cluster controller to an injected
 * strategy. A packet is logged locally only when the strategy's processPacket returns false.
 */
package telnolor.workgroupqueues.cluster;

import telnolor.cluster.api.ClusterControllerIfc;
import telnolor.kernel.beans.Inject;
import telnolor.server.Packet;
import telnolor.workgroupqueues.WorkgroupQueuesComponent;
import telnolor.xmpp.jid.JID;

public class WorkgroupQueuesClusteredComponent
		extends WorkgroupQueuesComponent {

	@Inject
	private StrategyIfc strategy;

	@Override
	public void initialize() {
		// The strategy gets this component before the worker thread starts, so it is in place when
		// the first packet is taken.
		strategy.setComponent(this);
		super.initialize();
	}

	public void nodeConnected(JID nodeJid) {
		strategy.nodeConnected(nodeJid);
	}

	public void nodeDisconnected(JID nodeJid) {
		strategy.nodeDisconnected(nodeJid);
	}

	@Override
	protected void processPacket(Packet packet) {
		if (!strategy.processPacket(packet)) {
			super.processPacket(packet);
		}
	}

	public void setClusterController(ClusterControllerIfc cl_controller) {
		strategy.setClusterController(cl_controller);
	}
}

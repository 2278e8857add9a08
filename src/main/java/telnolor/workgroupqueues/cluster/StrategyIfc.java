/*
 * Defines a cluster routing strategy for workgroup queues and ties its lifecycle to the bean
 * container. The default initialize calls start and the default beforeUnregister calls stop, so
 * implementations only need to supply start and stop.
 */
package telnolor.workgroupqueues.cluster;

import java.util.List;

import telnolor.cluster.api.ClusterControllerIfc;
import telnolor.kernel.beans.Initializable;
import telnolor.kernel.beans.UnregisterAware;
import telnolor.server.Packet;
import telnolor.workgroupqueues.data.Store;
import telnolor.xmpp.jid.JID;

public interface StrategyIfc extends Initializable, UnregisterAware {

	default void beforeUnregister() {
		stop();
	}

	List<JID> getNodesConnected();

	List<JID> getNodesConnectedWithLocal();

	default void initialize() {
		start();
	}

	void nodeConnected(JID nodeJid);

	void nodeDisconnected(JID nodeJid);

	boolean processPacket(Packet packet);

	void setClusterController(ClusterControllerIfc cl_controller);

	void setComponent(WorkgroupQueuesClusteredComponent component);

	void setStore(Store store);

	void start();

	void stop();
}

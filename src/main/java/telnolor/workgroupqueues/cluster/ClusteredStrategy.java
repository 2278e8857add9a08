/*
 * Routes workgroup-queue packets across cluster nodes by tracking which node owns each queue.
 * Ownership is learned from QueueOwnershipEvent instances delivered through the event bus once
 * start has registered this bean, and is kept in queueNodes. processPacket forwards a packet to a
 * remote owner through a cluster command, or else claims the queue for the local node and lets the
 * caller handle it. On the receiving node, PacketForwardCmd feeds forwarded packets into the
 * component's queue. setComponent must run before processPacket, because it sets the local node
 * JID that the routing decision compares against.
 */
package telnolor.workgroupqueues.cluster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import telnolor.cluster.api.ClusterCommandException;
import telnolor.cluster.api.ClusterControllerIfc;
import telnolor.cluster.api.CommandListenerAbstract;
import telnolor.eventbus.EventBus;
import telnolor.eventbus.HandleEvent;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Inject;
import telnolor.server.Packet;
import telnolor.server.Priority;
import telnolor.util.stringprep.TelnolorStringprepException;
import telnolor.workgroupqueues.data.Store;
import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

@Bean(name = "strategy", parent = WorkgroupQueuesClusteredComponent.class, active = true)
public class ClusteredStrategy
		implements StrategyIfc {

	private static final String FORWARD_CMD = "wq-packet-forward-cmd";
	private static final Logger LOG = Logger.getLogger(ClusteredStrategy.class.getCanonicalName());
	private final Set<JID> connectedNodes = new CopyOnWriteArraySet<>();
	/**
	 * Maps a queue's bare JID to its owning node; entries are added by eventHandler and removed in
	 * bulk by nodeDisconnected.
	 */
	private final ConcurrentMap<BareJID, JID> queueNodes = new ConcurrentHashMap<>();

	private ClusterControllerIfc clusterController;
	@Inject
	private WorkgroupQueuesClusteredComponent component;
	@Inject
	private EventBus eventBus;
	/**
	 * Resourceless JID built in setComponent from the component name and default host domain;
	 * stays null until then.
	 */
	private JID localNodeJid;

	@HandleEvent(filter = HandleEvent.Type.all)
	public void eventHandler(QueueOwnershipEvent event) {
		// put overwrites, so the most recent event for a queue decides its owner.
		queueNodes.put(event.getQueueJid(), event.getNodeJid());
	}

	protected void forwardPacketToNode(JID nodeJid, Packet packet)  {
		// The packet's element is the command payload, this node is the sender, no data map is
		// sent, and only nodeJid is targeted.
		clusterController.sendToNodes(FORWARD_CMD, packet.getElement(), localNodeJid, null, nodeJid);
	}

	private JID findNodeJid(BareJID jid) {
		return queueNodes.get(jid);
	}

	@Override
	public List<JID> getNodesConnected() {
		// Returns a fresh copy, which getNodesConnectedWithLocal depends on, because it appends to
		// the returned list.
		return new ArrayList<>(connectedNodes);
	}

	@Override
	public List<JID> getNodesConnectedWithLocal() {
		List<JID> nodes = getNodesConnected();
		// Not checked for duplicates, so the local node appears twice if it was also reported
		// through nodeConnected.
		nodes.add(localNodeJid);
		return nodes;
	}

	@Override
	public void nodeConnected(JID nodeJid) {
		connectedNodes.add(nodeJid);
	}

	@Override
	public void nodeDisconnected(JID nodeJid) {
		connectedNodes.remove(nodeJid);
		// forget all queues owned by the disconnected node
		Iterator<Map.Entry<BareJID, JID>> iterator = queueNodes.entrySet().iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getValue().equals(nodeJid)) {
				iterator.remove();
			}
		}
	}

	@Override
	public boolean processPacket(Packet packet) {
		// extracting queue address from packet
		BareJID bareJID = packet.getStanzaTo().getBareJID();
		// The lookup runs before the localpart check; for an address with no localpart, such as a
		// bare domain, its result is unused and false is returned.
		JID jid = findNodeJid(bareJID);
		if (bareJID.getLocalpart() == null) {
			return false;
		}

		// Forward only when an owner is known and it is a different node; for example, if queue q
		// is owned by node B and this node is A, the packet goes to B and true is returned.
		if ((jid != null) && !localNodeJid.equals(jid)) {
			if (LOG.isLoggable(Level.FINER)) {
				LOG.log(Level.FINER, "queue = {0}, forwarding packet to node = {1}", new Object[]{bareJID, jid});
			}
			this.forwardPacketToNode(jid, packet);
			return true;
		} else {
			// An unknown or local owner leads here: local ownership is announced again on every
			// such packet, and false tells the caller to process the packet locally.
			publishOwnershipInformation(bareJID, localNodeJid);
			return false;
		}
	}

	protected void publishOwnershipInformation(BareJID queueJid, JID nodeJid) {
		QueueOwnershipEvent event = new QueueOwnershipEvent();
		event.setNodeJid(nodeJid);
		event.setQueueJid(queueJid);

		eventBus.fire(event);
	}
	@Override
	public void setClusterController(ClusterControllerIfc cl_controller) {
		clusterController = cl_controller;
	}

	@Override
	public void setComponent(WorkgroupQueuesClusteredComponent component) {
		this.component = component;
		this.setLocalNodeJid(JID.jidInstanceNS(component.getName(), component.getDefHostName().getDomain(), null));
	}

	protected void setLocalNodeJid(JID jid) {
		this.localNodeJid = jid;
	}

	@Override
	public void setStore(Store store) {
	}

	@Override
	public void start() {
		// Registers eventHandler so ownership events reach queueNodes; stop reverses this.
		eventBus.registerAll(this);
	}

	@Override
	public void stop() {
		eventBus.unregisterAll(this);
	}

	/**
	 * Command listener registered under the forward command name; it runs on the target node and
	 * takes packets sent by forwardPacketToNode.
	 */
	@Bean(name = FORWARD_CMD, parent = ClusteredStrategy.class, active = true)
	static public class PacketForwardCmd
			extends CommandListenerAbstract {

		@Inject
		private WorkgroupQueuesClusteredComponent component;

		public PacketForwardCmd() {
			super(FORWARD_CMD, Priority.HIGH);
		}

		@Override
		public void executeCommand(JID fromNode, Set<JID> visitedNodes, Map<String, String> data, Queue<Element> packets)
				throws ClusterCommandException {
			// A null or empty packet queue is ignored.
			if ((packets != null) && !packets.isEmpty()) {
				for (Element element : packets) {
					try {
						Packet packet = Packet.packetInstance(element);
						if (LOG.isLoggable(Level.FINEST)) {
							LOG.log(Level.FINEST, "received packet {0} forwarded from node {1}",
									new Object[]{packet, fromNode});
						}
						// addPacketNB does not block; false means the component queue is full and
						// the packet is dropped after logging.
						if (component.addPacketNB(packet)) {
							if (LOG.isLoggable(Level.FINEST)) {
								LOG.log(Level.FINEST, "forwarded packet added to processing queue of component = {0}",
										packet.toString());
							}
						} else {
							LOG.log(Level.FINE, "forwarded packet dropped due to component queue overflow = {0}",
									packet.toString());
						}
					} catch (TelnolorStringprepException e) {
						LOG.log(Level.FINEST, "Addressing problem, stringprep failed for packet: {0}", element);
					}
				}
			}
		}
	}

	/**
	 * Serializable carrier that pairs a queue's bare JID with the node claiming it.
	 */
	public static class QueueOwnershipEvent implements Serializable {

		private JID nodeJid;
		private BareJID queueJid;

		public JID getNodeJid() {
			return nodeJid;
		}

		public void setNodeJid(JID nodeJid) {
			this.nodeJid = nodeJid;
		}

		public BareJID getQueueJid() {
			return queueJid;
		}

		public void setQueueJid(BareJID queueJid) {
			this.queueJid = queueJid;
		}

	}

}

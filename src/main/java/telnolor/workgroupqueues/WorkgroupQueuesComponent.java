/*
 * Queues packets without blocking and hands them one at a time to processPacket on a background
 * daemon thread that initialize starts. The base processPacket only logs the component name, the
 * host domain and the packet's bare destination, and subclasses override it to route packets.
 */
package telnolor.workgroupqueues;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Logger;

import telnolor.kernel.beans.Initializable;
import telnolor.server.Packet;
import telnolor.xmpp.jid.BareJID;

public class WorkgroupQueuesComponent
		implements Initializable {

	private static final Logger LOG = Logger.getLogger(WorkgroupQueuesComponent.class.getCanonicalName());
	/**
	 * Holds at most 1000 packets; when full, offer returns false at once, so addPacketNB tells the
	 * caller that the packet was not queued.
	 */
	private final ArrayBlockingQueue<Packet> queue = new ArrayBlockingQueue<>(1000);
	private BareJID defHostName;

	public boolean addPacketNB(Packet packet) {
		return queue.offer(packet);
	}

	public BareJID getDefHostName() {
		return defHostName;
	}

	public String getName() {
		return "wq";
	}

	@Override
	public void initialize() {
		// The loop ends only when the thread is interrupted, and being a daemon it does not keep
		// the JVM alive.
		Thread thread = new Thread(() -> {
			try {
				while (true) {
					processPacket(queue.take());
				}
			} catch (InterruptedException e) {
				// stops the thread
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	protected void processPacket(Packet packet) {
		// setDefHostName must run before the first packet reaches this line, because the domain is
		// read unconditionally.
		LOG.info(getName() + "@" + defHostName.getDomain() + " processes a packet to " + packet.getStanzaTo().getBareJID());
	}

	public void setDefHostName(BareJID defHostName) {
		this.defHostName = defHostName;
	}
}

/*
 * Runs three nodes, a, b and c, in one process through the Server class and checks which node
 * processed each packet by reading the log. A handler on the root logger copies every message into
 * a shared queue, and handle then compares the next message with the expected node. The component
 * class comes from starting the bundle once for the whole class, and each test gets fresh nodes.
 */
package telnolor.workgroupqueues.cluster;

import static org.junit.Assert.assertEquals;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import telnolor.server.Server;
import telnolor.xml.Element;
import telnolor.xmpp.jid.JID;

public class ClusteredStrategyTest {

	/**
	 * Static and shared by all tests, and each handle call consumes exactly one message, so an
	 * extra log line would be compared in place of the next expected one.
	 */
	private static final LinkedBlockingQueue<String> LOG = new LinkedBlockingQueue<>();
	private static Class<?> componentClass;
	private Server server;

	@BeforeClass
	public static void startBundle() throws Exception {
		Logger.getLogger("").addHandler(new StreamHandler() {
			@Override
			public void publish(LogRecord record) {
				LOG.add(record.getMessage());
			}
		});
		componentClass = Server.componentClass();
	}

	@Before
	public void startNodes() throws Exception {
		server = new Server(componentClass, "a", "b", "c");
	}

	private ClusteredStrategy strategy(String node) {
		return (ClusteredStrategy) server.nodes.get(node).get(1);
	}

	/**
	 * arg is node:address, and the packet enters at that node. For example, handle("b:route@wq",
	 * "a") expects "wq@a processes a packet to route@wq" within five seconds. On a timeout poll
	 * gives null, and the test fails.
	 */
	private void handle(String arg, String node) throws Exception {
		server.handle(arg);
		assertEquals("wq@" + node + " processes a packet to " + arg.split(":")[1], LOG.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void bundleStartOffersClusteredComponent() {
		assertEquals(WorkgroupQueuesClusteredComponent.class, componentClass);
	}

	// stopped, a does not hear b's claim, so it claims the queue too, and its later claim wins
	@Test
	public void stoppedNodeHearsNoClaimsAndLaterClaimWins() throws Exception {
		strategy("a").beforeUnregister();
		handle("b:stop@wq", "b");
		handle("a:stop@wq", "a");
		handle("b:stop@wq", "a");
	}

	@Test
	public void packetGoesToItsQueueOwner() throws Exception {
		// route@wq first enters at a and is logged at a, and entered at b it is still logged at a.
		// The bare address wq is logged where it entered.
		handle("a:route@wq", "a");
		handle("b:route@wq", "a");
		handle("b:wq", "b");
		handle("a:wq", "a");
	}

	@Test
	public void leftNodesQueuesAreClaimedAgain() throws Exception {
		handle("a:left@wq", "a");
		server.handle("-a");
		handle("b:left@wq", "b");
	}

	@Test
	public void nodeListFollowsConnectsAndDisconnects() throws Exception {
		JID b = JID.jidInstanceNS("wq", "b", null);
		strategy("a").nodeConnected(b);
		server.handle("-c");
		// Connecting b a second time must leave one entry, and c leaving removes c. The list with
		// the local node adds a's own address last.
		assertEquals(List.of(b), strategy("a").getNodesConnected());
		assertEquals(List.of(b, JID.jidInstanceNS("wq", "a", null)), strategy("a").getNodesConnectedWithLocal());
	}

	/**
	 * Only the second element should be logged, because the first address contains a space, which
	 * Packet.packetInstance rejects.
	 */
	@Test
	public void forwardedPacketsSkipBadAddresses() throws Exception {
		((ClusteredStrategy.PacketForwardCmd) server.nodes.get("a").get(2)).executeCommand(null, null, null,
				new ArrayDeque<>(List.of(new Element(Map.of("to", "bad address@wq")),
						new Element(Map.of("to", "forward@wq")))));
		assertEquals("wq@a processes a packet to forward@wq", LOG.poll(5, TimeUnit.SECONDS));
	}
}

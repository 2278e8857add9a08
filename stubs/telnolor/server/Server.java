// Stand-in for the server, its kernel and its cluster, with the start.
package telnolor.server;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.launch.Framework;

import telnolor.cluster.api.ClusterControllerIfc;
import telnolor.cluster.api.CommandListenerAbstract;
import telnolor.eventbus.EventBus;
import telnolor.kernel.beans.Inject;
import telnolor.workgroupqueues.cluster.Activator;
import telnolor.workgroupqueues.cluster.ClusteredStrategy;
import telnolor.workgroupqueues.cluster.WorkgroupQueuesClusteredComponent;
import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

public class Server
		implements ClusterControllerIfc {

	// a node's beans: component, strategy, forward command, event bus
	public final Map<String, List<Object>> nodes = new ConcurrentHashMap<>();
	private final EventBus eventBus = new EventBus();

	public Server(Class<?> componentClass, String... names) throws Exception {
		for (String name : names) {
			List<Object> beans = List.of(componentClass.getDeclaredConstructor().newInstance(), new ClusteredStrategy(),
					new ClusteredStrategy.PacketForwardCmd(), eventBus);
			component(beans).setDefHostName(new BareJID(null, name));
			for (Object bean : beans) {
				for (Field field : bean.getClass().getDeclaredFields()) {
					if (field.isAnnotationPresent(Inject.class)) {
						field.setAccessible(true);
						field.set(bean, beans.stream().filter(field.getType()::isInstance).findFirst().get());
					}
				}
			}
			component(beans).initialize();
			((ClusteredStrategy) beans.get(1)).initialize();
			component(beans).setClusterController(this);
			for (List<Object> node : nodes.values()) {
				component(node).nodeConnected(address(beans));
				component(beans).nodeConnected(address(node));
			}
			nodes.put(name, beans);
		}
	}

	private static JID address(List<Object> beans) {
		return JID.jidInstanceNS(component(beans).getName(), component(beans).getDefHostName().getDomain(), null);
	}

	private static WorkgroupQueuesClusteredComponent component(List<Object> beans) {
		return (WorkgroupQueuesClusteredComponent) beans.get(0);
	}

	public static Class<?> componentClass() throws Exception {
		Framework framework = new FrameworkFactory().newFramework(null);
		framework.start();
		new Activator().start(framework.getBundleContext());
		Class<?> componentClass = framework.getBundleContext()
				.getService(framework.getBundleContext().getServiceReference(Class.class));
		framework.stop();
		return componentClass;
	}

	public void handle(String arg) throws Exception {
		if (arg.startsWith("-")) {
			List<Object> left = nodes.remove(arg.substring(1));
			for (List<Object> node : nodes.values()) {
				component(node).nodeDisconnected(address(left));
			}
		} else {
			String[] parts = arg.split(":", 2);
			component(nodes.get(parts[0])).addPacketNB(Packet.packetInstance(new Element(Map.of("to", parts[1]))));
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(componentClass(), "a", "b");
		for (String arg : args) {
			server.handle(arg);
			Thread.sleep(200);
		}
	}

	@Override
	public void sendToNodes(String command, Element data, JID fromNode, Set<JID> visitedNodes, JID... toNodes) {
		for (List<Object> node : nodes.values()) {
			if (List.of(toNodes).contains(address(node))) {
				((CommandListenerAbstract) node.get(2)).executeCommand(fromNode, visitedNodes, Map.of(), new ArrayDeque<>(List.of(data)));
			}
		}
	}
}

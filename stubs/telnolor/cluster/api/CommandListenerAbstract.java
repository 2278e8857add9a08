// Stand-in.
package telnolor.cluster.api;

import java.util.Map;
import java.util.Queue;
import java.util.Set;

import telnolor.server.Priority;
import telnolor.xml.Element;
import telnolor.xmpp.jid.JID;

public abstract class CommandListenerAbstract {

	public CommandListenerAbstract(String name, Priority priority) {
	}

	public abstract void executeCommand(JID fromNode, Set<JID> visitedNodes, Map<String, String> data,
			Queue<Element> packets) throws ClusterCommandException;
}

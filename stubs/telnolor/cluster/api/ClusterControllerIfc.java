// Stand-in.
package telnolor.cluster.api;

import java.util.Set;

import telnolor.xml.Element;
import telnolor.xmpp.jid.JID;

public interface ClusterControllerIfc {

	void sendToNodes(String command, Element data, JID fromNode, Set<JID> visitedNodes, JID... toNodes);
}

// Stand-in.
package telnolor.xmpp.jid;

public record JID(BareJID bareJID, String resource) {

	public static JID jidInstanceNS(String localpart, String domain, String resource) {
		return new JID(new BareJID(localpart, domain), resource);
	}

	public BareJID getBareJID() {
		return bareJID;
	}
}

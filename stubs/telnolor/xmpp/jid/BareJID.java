// Stand-in.
package telnolor.xmpp.jid;

public record BareJID(String localpart, String domain) {

	public String getDomain() {
		return domain;
	}

	public String getLocalpart() {
		return localpart;
	}

	@Override
	public String toString() {
		return (localpart == null) ? domain : localpart + "@" + domain;
	}
}

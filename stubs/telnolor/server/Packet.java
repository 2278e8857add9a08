// Stand-in.
package telnolor.server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import telnolor.util.stringprep.TelnolorStringprepException;
import telnolor.xml.Element;
import telnolor.xmpp.jid.JID;

public record Packet(Element element, JID stanzaTo) {

	private static final Pattern ADDRESS = Pattern.compile("(?:([^\\s\"&'/:<>@]+)@)?([\\w.-]+)");

	public static Packet packetInstance(Element element) throws TelnolorStringprepException {
		Matcher matcher = ADDRESS.matcher(element.attributes().getOrDefault("to", ""));
		if (!matcher.matches()) {
			throw new TelnolorStringprepException();
		}
		return new Packet(element, JID.jidInstanceNS(matcher.group(1), matcher.group(2), null));
	}

	public Element getElement() {
		return element;
	}

	public JID getStanzaTo() {
		return stanzaTo;
	}
}

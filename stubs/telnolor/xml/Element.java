// Stand-in.
package telnolor.xml;

import java.util.Map;

public record Element(String name, Map<String, String> attributes) {
}

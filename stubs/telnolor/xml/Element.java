// Stand-in.
package telnolor.xml;

import java.util.Map;

public record Element(Map<String, String> attributes) {
}

// Stand-in.
package telnolor.server;

public enum Priority {
	HIGH
}

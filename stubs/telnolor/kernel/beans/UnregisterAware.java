// Stand-in.
package telnolor.kernel.beans;

public interface UnregisterAware {

	void beforeUnregister();
}

// Stand-in.
package telnolor.kernel.beans;

public interface Initializable {

	void initialize();
}

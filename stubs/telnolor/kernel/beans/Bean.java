// Stand-in.
package telnolor.kernel.beans;

public @interface Bean {

	String name();

	Class<?> parent();

	boolean active();
}

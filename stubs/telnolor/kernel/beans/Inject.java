// Stand-in.
package telnolor.kernel.beans;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Inject {
}

// Stand-in.
package telnolor.eventbus;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface HandleEvent {

	Type filter();

	enum Type {
		all
	}
}

// Stand-in for the server's event bus, shared by all nodes.
package telnolor.eventbus;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

	private final List<Object> consumers = new CopyOnWriteArrayList<>();

	public void fire(Object event) {
		for (Object consumer : consumers) {
			for (Method method : consumer.getClass().getMethods()) {
				if (method.isAnnotationPresent(HandleEvent.class) && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(consumer, event);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	public void registerAll(Object consumer) {
		consumers.add(consumer);
	}

	public void unregisterAll(Object consumer) {
		consumers.remove(consumer);
	}
}

// Stand-in for Paper's org.bukkit.event.HandlerList: the registered @EventHandler methods of every listener.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

public class HandlerList {

    private static final List<Handler> HANDLERS = new CopyOnWriteArrayList<>();

    private record Handler(Listener listener, Plugin plugin, Method method) {
    }

    /**
     * Only public methods are taken, and handlers run in registration order; Paper also registers
     * private handler methods, orders them by EventPriority and honours ignoreCancelled.
     */
    public static void register(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                HANDLERS.add(new Handler(listener, plugin, method));
            }
        }
    }

    // Calls the handlers registered when the call began, as the server does
    public static void call(Event event) {
        for (Handler handler : HANDLERS) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException ex) {
                ex.getCause().printStackTrace();
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    public static void unregisterAll(Listener listener) {
        HANDLERS.removeIf(handler -> handler.listener() == listener);
    }

    public static void unregisterAll(Plugin plugin) {
        HANDLERS.removeIf(handler -> handler.plugin() == plugin);
    }
}

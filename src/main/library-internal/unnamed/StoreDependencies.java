/*
 * Holds the executor, handler registry, work planner and two event storages together as final
 * fields for one delivery setup. The static logger is named after the DeliveryRuntime class.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class StoreDependencies {

    public final HandlerRegistry registry;

    public final WorkPlanner planner;

    public final EventStorage firstStorage;

    public final EventStorage secondStorage;

    public final Executor executor;

    public static final Logger logger = Logger.getLogger(DeliveryRuntime.class.getName());

    public StoreDependencies(
            Executor executor,
            HandlerRegistry registry,
            WorkPlanner planner,
            EventStorage firstStorage,
            EventStorage secondStorage) {
        this.executor = executor;
        this.registry = registry;
        this.planner = planner;
        this.firstStorage = firstStorage;
        this.secondStorage = secondStorage;
    }
}

/*
 * Stand-in for the host platform's sharding hint context. The stand-in database is not sharded:
 * the hint is only held for the current thread while the context is open.
 */
package kd.bos.xdb.hint;

public class ShardingHintContext implements AutoCloseable {

    private static final ThreadLocal<ShardingHintContext> CURRENT = new ThreadLocal<>();

    private final String table;

    private final HintCondition[] conditions;

    private final ShardingHintContext previous;

    private ShardingHintContext(String table, HintCondition[] conditions, ShardingHintContext previous) {
        this.table = table;
        this.conditions = conditions;
        this.previous = previous;
    }

    /** Creates a hint on the table and makes it the current one of this thread. */
    public static ShardingHintContext createAndSet(String table, HintCondition[] conditions) {
        ShardingHintContext ctx = new ShardingHintContext(table, conditions, CURRENT.get());
        CURRENT.set(ctx);
        return ctx;
    }

    /** One database holds every shard, so there is no shard index to prepare. */
    public ShardingHintContext prepareShardingIndex() {
        return this;
    }

    @Override
    public void close() {
        if (previous == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(previous);
        }
    }
}

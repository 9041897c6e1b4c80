/*
 * Stand-in for the host platform's id sequence reader: fills an array with new ids from
 * kd.bos.id.ID (Long or String elements, by the array's type).
 */
package kd.bos.orm.sequence;

import kd.bos.db.DBRoute;
import kd.bos.id.ID;

public class SequenceReader {

    private final DBRoute route;

    public SequenceReader(DBRoute route) {
        this.route = route;
    }

    public DBRoute getRoute() {
        return route;
    }

    /** Fills the first count elements of ids with new ids and returns the array. */
    public <T> T[] getSequences(T[] ids, String tableName, int count) {
        Class<?> type = ids.getClass().getComponentType();
        for (int i = 0; i < count && i < ids.length; i++) {
            long id = ID.genLongId();
            @SuppressWarnings("unchecked")
            T value = (T) (type == String.class ? String.valueOf(id) : (Object) id);
            ids[i] = value;
        }
        return ids;
    }
}

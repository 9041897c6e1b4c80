/*
 * Stand-in for the host platform's id sequence reader: fills an array with new ids from
 * kd.bos.id.ID (Long or String elements, by the array's type); an array shorter than the count
 * only gives the type, and a new array of that length is returned.
 */
package kd.bos.orm.sequence;

import java.lang.reflect.Array;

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

    /** Fills the first count elements of ids (or of a new array of count elements) with new ids and returns the array. */
    @SuppressWarnings("unchecked")
    public <T> T[] getSequences(T[] ids, String tableName, int count) {
        Class<?> type = ids.getClass().getComponentType();
        if (ids.length < count) {
            ids = (T[]) Array.newInstance(type, count);
        }
        for (int i = 0; i < count; i++) {
            long id = ID.genLongId();
            T value = (T) (type == String.class ? String.valueOf(id) : (Object) id);
            ids[i] = value;
        }
        return ids;
    }
}

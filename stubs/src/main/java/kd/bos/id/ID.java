/*
 * Stand-in for the host platform's id generator. An id is the milliseconds since EPOCH shifted
 * left by SEQ_BITS, plus a sequence number within the millisecond, so ids grow with time and the
 * ids of a calendar day (local time) form one range.
 */
package kd.bos.id;

import java.util.Calendar;
import java.util.Date;

public final class ID {

    /** 2020-01-01T00:00:00Z. */
    public static final long EPOCH = 1577836800000L;
    public static final int SEQ_BITS = 20;

    private static long lastMillis;
    private static long sequence;

    private ID() {
    }

    public static synchronized long genLongId() {
        long now = System.currentTimeMillis();
        if (now > lastMillis) {
            lastMillis = now;
            sequence = 0;
        } else if (++sequence >= (1L << SEQ_BITS)) {
            lastMillis++;
            sequence = 0;
        }
        return (lastMillis - EPOCH) << SEQ_BITS | sequence;
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId();
        }
        return ids;
    }

    /** The first id of the given moment. */
    public static long idOf(Date time) {
        return (time.getTime() - EPOCH) << SEQ_BITS;
    }

    public static IDRange getIDRangeOfDay(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long min = idOf(day.getTime());
        day.add(Calendar.DATE, 1);
        return new IDRange(min, idOf(day.getTime()) - 1);
    }
}

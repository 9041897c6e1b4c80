package kd.fi.v2.fah.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The demo bill's write-back plugin, as the bill's own application would register it: keeps and
 * prints each call (operation, bill type, bill id to voucher JSON).
 */
public class DemoBillWriteBackPlugin {

    static final List<Object[]> CALLS = Collections.synchronizedList(new ArrayList<>());

    public Object writeBack(Object operation, String billType, Map<Long, String> billIdToVoucher) {
        CALLS.add(new Object[]{operation, billType, new TreeMap<>(billIdToVoucher)});
        System.out.println("DemoBillWriteBackPlugin.writeBack " + operation + " " + billType + " " + new TreeMap<>(billIdToVoucher));
        return Boolean.TRUE;
    }
}

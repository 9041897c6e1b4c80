/*
 * Stand-in for the host platform's service instance: the id of the running instance (one per
 * JVM, taken from the system property fah.instance.id or made from the process name).
 */
package kd.bos.instance;

import java.lang.management.ManagementFactory;

public class Instance {

    private static final String instanceId = System.getProperty("fah.instance.id",
            ManagementFactory.getRuntimeMXBean().getName());

    private Instance() {
    }

    public static String getInstanceId() {
        return instanceId;
    }
}

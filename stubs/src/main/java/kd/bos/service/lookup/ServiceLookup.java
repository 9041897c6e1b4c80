/*
 * Stand-in for the host platform's service lookup: every application runs in this one process, so
 * the service app id of an app is the app id itself, and the DispatchService it returns calls the
 * services registered here by name, by reflection. DapWriteBackService is registered by default: it
 * creates the bill type's write-back plugin (a class name) and calls its
 * writeBack(operation, billType, billIdToVoucherJson).
 */
package kd.bos.service.lookup;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.service.DispatchService;

public class ServiceLookup {

    /** Services by name (e.g. "DapWriteBackService"). */
    private static final Map<String, Object> services = new ConcurrentHashMap<>(8);

    static {
        services.put("DapWriteBackService", new DapWriteBackService());
    }

    /** Every dispatched call, in order: {service app id, service name, method name, params}. */
    private static final List<Object[]> invocations = Collections.synchronizedList(new ArrayList<>());

    public static String getServiceAppId(String appId) {
        return appId;
    }

    public static void registerService(String appServiceName, Object service) {
        services.put(appServiceName, service);
    }

    public static List<Object[]> getInvocations() {
        synchronized (invocations) {
            return new ArrayList<>(invocations);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T lookup(Class<T> serviceClass, String serviceAppId) {
        if (serviceClass != DispatchService.class) {
            throw new IllegalArgumentException("No service " + serviceClass.getName() + " in the stand-in");
        }
        return (T) (DispatchService) (factoryQualifiedName, appServiceName, methodName, params) -> {
            invocations.add(new Object[]{serviceAppId, appServiceName, methodName, params});
            Object service = services.get(appServiceName);
            if (service == null) {
                throw new IllegalStateException("Service " + appServiceName + " is not registered (app " + serviceAppId + ")");
            }
            Object[] args = params == null ? new Object[0] : params;
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    try {
                        return method.invoke(service, args);
                    } catch (ReflectiveOperationException ex) {
                        Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        throw new IllegalStateException(cause.getMessage(), cause);
                    }
                }
            }
            throw new IllegalStateException("Service " + appServiceName + " has no method " + methodName + " with " + args.length + " parameters");
        };
    }

    /**
     * The default write-back service: hands the vouchers of the bills to the write-back plugin.
     */
    public static class DapWriteBackService {

        public Object writeBack(String plugin, Object operation, String billType, Map<Long, String> billIdToVoucher) {
            try {
                Object pluginInstance = Class.forName(plugin).getDeclaredConstructor().newInstance();
                Method method = pluginInstance.getClass().getMethod("writeBack", Object.class, String.class, Map.class);
                return method.invoke(pluginInstance, operation, billType, billIdToVoucher);
            } catch (ReflectiveOperationException ex) {
                Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalStateException("Write-back plugin " + plugin + " failed: " + cause.getMessage(), cause);
            }
        }
    }
}

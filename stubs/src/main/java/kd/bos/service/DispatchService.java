/*
 * Stand-in for the host platform's service dispatcher: calls a method of an application service
 * by name, here on the in-process services registered with ServiceLookup.
 */
package kd.bos.service;

public interface DispatchService {

    /**
     * Calls methodName on the service appServiceName of the service factory factoryQualifiedName.
     */
    Object invoke(String factoryQualifiedName, String appServiceName, String methodName, Object... params);
}

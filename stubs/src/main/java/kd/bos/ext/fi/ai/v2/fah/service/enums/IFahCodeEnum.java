/*
 * Stand-in for the host platform's coded enum contract.
 */
package kd.bos.ext.fi.ai.v2.fah.service.enums;

public interface IFahCodeEnum<T> {
    T getCode();
}

/*
 * Marker interface for the services of the accounting engine.
 */
package kd.fi.v2.fah.services;

/**
 * 会计引擎服务的标识接口
 */
public interface IFahService {
}

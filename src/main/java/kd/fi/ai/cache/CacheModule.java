/*
 * The cache modules; each one has its own separate cache area.
 */
package kd.fi.ai.cache;

/**
 * 缓存模块: 每个模块对应一个独立的缓存区
 */
public enum CacheModule {
    aiReconBaseData,
    UJInitASyncData,
    ;
}

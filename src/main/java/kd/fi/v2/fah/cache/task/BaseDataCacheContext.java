package kd.fi.v2.fah.cache.task;

/**
 * 基础资料相关的缓存: base data looked up while one request builds its events and entries
 * (account books, accounts, cash flow items, flex properties), shared by its sub tasks.
 */
public class BaseDataCacheContext {

    public BaseDataCacheContext() {
    }
}

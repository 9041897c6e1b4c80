/*
 * Reads the value set and mapping data saved in the database; an unknown type gives null.
 */
package kd.fi.v2.fah.services;

import kd.fi.v2.fah.models.mapping.MappingDataCollection;
import kd.fi.v2.fah.models.valueset.ValueSetDataCollection;

/**
 * 读取数据库中保存的值集及映射数据
 */
public interface IDBValueSetAndMappingService {

    /**
     * 映射类型的结构元数据及全部映射行; 映射类型不存在时返回null
     */
    MappingDataCollection queryMappingData(Long mapTypeId);

    /**
     * 值集类型的结构字段及全部值; 值集类型不存在时返回null
     */
    ValueSetDataCollection queryValueSetData(Long valueSetTypeId);
}

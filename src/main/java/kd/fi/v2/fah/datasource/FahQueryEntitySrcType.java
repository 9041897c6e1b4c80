/*
 * Passes an entity number straight to FahQueryEntitySrcComType and returns its main entity type,
 * adding no logic of its own.
 */
package kd.fi.v2.fah.datasource;

import kd.bos.entity.MainEntityType;

public class FahQueryEntitySrcType {

    /**
     * 获取主实体类型
     * @param entityNumber 实体编号
     * @return 主实体类型
     */
    public static MainEntityType getMainEntityType(String entityNumber) {
        return FahQueryEntitySrcComType.getMainEntityType(entityNumber);
    }
}

package kd.fi.v2.fah.dao.sys;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;
import kd.fi.v2.fah.sqlbuilder.dtoquery.DTOQueryFilterBuilder;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

/**
 * DTO与数据库之间的通用读写
 */
public class FahBaseDaoImpl {

    /**
     * 按查询构造器查询, 每行按字段值类型转换后装入构造器携带的DTO
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractBaseDTOCollection> T loadDTODataByDtoFilter(DTOQueryFilterBuilder filterBuilder) {
        T dto = (T) filterBuilder.getResultDto();
        IFahDBFieldEnum[] fields = dto.getDtoMeta().getFields();
        IDataTableStorage storage = dto.__getSqlParmaTableStorage();
        try (DataSet dataSet = DB.queryDataSet("FahBaseDaoImpl.loadDTODataByDtoFilter", DBRoute.of("fah"), filterBuilder.getSqlBuilder())) {
            while (dataSet.hasNext()) {
                kd.bos.algo.Row row = dataSet.next();
                Object[] values = new Object[fields.length];
                for (IFahDBFieldEnum field : fields) {
                    int idx = field.getDBFieldIndex();
                    values[idx] = field.getFieldDataValueType().convertValue(row.get(idx));
                }
                storage.addRow(values);
            }
        }
        return dto;
    }

    /**
     * 查询是否有数据
     */
    public static boolean getTableExistData(DBRoute dbRoute, SqlBuilder sqlBuilder) {
        return DB.query(dbRoute, sqlBuilder, rs -> rs.next());
    }
}

/*
 * Stand-in for the host platform's extension point through which a customer supplies the source
 * bill data of a registered bill type: its entity structure, a query over it and the write-back of
 * the bills' event status.
 */
package kd.bos.ext.fi.ai.v2.fah.datasource.common;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.fi.ai.v2.fah.datasource.common.models.QuerySourceBillParam;
import kd.bos.ext.fi.ai.v2.fah.datasource.common.models.UpdateSourceBillParam;

public interface IFahCustomXLADataSource {

    /** The complete entity structure of the bill type, or null to build it from the supported entity types. */
    MainEntityType getRegisterEntityType(String registeredBillType, Map<String, String> pluginRegisterParam);

    /** The bill head entity type followed by its entry and sub-entry types. */
    List<EntityType> getAllSupportEntityTypes(String registeredBillType, Map<String, String> pluginRegisterParam);

    /** Runs the query and returns the rows with the selected fields under their aliases. */
    DataSet queryBillData(QuerySourceBillParam queryParam);

    /** Writes the event status to the given bills. */
    void updateBillEventStatus(UpdateSourceBillParam updateParam);
}

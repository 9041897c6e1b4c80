/*
 * Adapts a plugin-supplied IFahCustomXLADataSource to the IUpdateDataSource contract for one
 * registered bill type. The bill type, plugin and register parameters are fixed at construction.
 * The entity type is asked of the plugin once and cached, and getValidEntityType and
 * getMainEntityPK both read through that cache. Status updates go to the plugin as an
 * UpdateSourceBillParam built from the status id, the bill type and the caller's primary keys.
 */
package kd.fi.v2.fah.datasource;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.ext.fi.ai.v2.fah.datasource.common.IFahCustomXLADataSource;
import kd.bos.ext.fi.ai.v2.fah.datasource.common.enums.FahBillEvtStatusEnum;
import kd.bos.ext.fi.ai.v2.fah.datasource.common.models.UpdateSourceBillParam;

public class UpdateXLAPluginDataSource implements IUpdateDataSource {

    protected final String registeredBillType;
    protected final IFahCustomXLADataSource dataSource;
    protected final Map<String, String> pluginRegisterParam;
    /**
     * Filled lazily by buildMainEntityType; stays null until the first entity-type request.
     */
    protected MainEntityType _cache_mainEntityType;

    public UpdateXLAPluginDataSource(String registeredBillType,
                                     IFahCustomXLADataSource dataSource,
                                     Map<String, String> pluginRegisterParam) {
        this.registeredBillType = registeredBillType;
        this.dataSource = dataSource;
        this.pluginRegisterParam = pluginRegisterParam;
    }

    /**
     * If the plugin returns null, nothing is cached, so the next call asks the plugin again.
     */
    protected MainEntityType buildMainEntityType() {
        if (this._cache_mainEntityType == null) {
            this._cache_mainEntityType = dataSource.getRegisterEntityType(registeredBillType, pluginRegisterParam);
        }
        return this._cache_mainEntityType;
    }

    @Override
    public boolean updateBillStatusInfo(Collection pkIds, String evtStatusFieldNumAlias, Long statusId) {
        // The numeric status id is turned into the enum the plugin's update parameter expects
        // before the call is made.
        FahBillEvtStatusEnum statusEnum = FahBillEvtStatusEnum.getFahBillEvtStatusById(statusId);
        UpdateSourceBillParam updateParam = new UpdateSourceBillParam(statusEnum, this.registeredBillType, pkIds);
        this.dataSource.updateBillEventStatus(updateParam);
        return false;
    }

    @Override
    public int[] updateBillBookedDateInfo(String evtBookDateFieldNumAlias, List<Object[]> updateBookedDataList) {
        return null;
    }

    @Override
    public String getSourceEntityName() {
        return registeredBillType;
    }

    @Override
    public MainEntityType getValidEntityType() {
        return buildMainEntityType();
    }

    @Override
    public String getMainEntityPK() {
        String entityNum = getSourceEntityName();
        MainEntityType mainEntityType = getValidEntityType();
        // Fails with a message naming the bill type when the plugin's entity type has no primary
        // key.
        if (mainEntityType.getPrimaryKey() == null) {
            throw new IllegalArgumentException(String.format("Source MainEntity [%s] PK not exists!", entityNum));
        }
        return mainEntityType.getPrimaryKey().getName();
    }

    public String getRegisteredBillType() {
        return registeredBillType;
    }

    public IFahCustomXLADataSource getDataSource() {
        return dataSource;
    }

    public Map<String, String> getPluginRegisterParam() {
        return pluginRegisterParam;
    }
}

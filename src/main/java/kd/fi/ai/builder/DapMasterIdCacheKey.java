/*
 * Cache key for master ids of base data, built fluently from entity key, data id, business org
 * and an optional assistant data group. toString joins the parts with underscores.
 */
package kd.fi.ai.builder;

/**
 * 基础资料主数据ID缓存键: 实体标识 + 数据ID + 业务组织 [+ 辅助资料分组]
 */
public class DapMasterIdCacheKey {

    private String entityKey;

    private long id;

    private long orgId;

    private Long groupId;

    public DapMasterIdCacheKey setEntityKey(String entityKey) {
        this.entityKey = entityKey;
        return this;
    }

    public DapMasterIdCacheKey setId(long id) {
        this.id = id;
        return this;
    }

    public DapMasterIdCacheKey setOrgId(long orgId) {
        this.orgId = orgId;
        return this;
    }

    public DapMasterIdCacheKey setGroupId(Long groupId) {
        this.groupId = groupId;
        return this;
    }

    /**
     * 缓存键文本, 例如 bd_material_100_1 或 bos_assistantdata_detail_100_1_7
     */
    @Override
    public String toString() {
        StringBuilder key = new StringBuilder(64);
        key.append(entityKey).append('_').append(id).append('_').append(orgId);
        if (groupId != null) {
            key.append('_').append(groupId);
        }
        return key.toString();
    }
}

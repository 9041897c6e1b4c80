/*
 * Alias data of a queried field: the field number used in value settings, its query alias, the full
 * field used in the query, and its read and write positions in a data row (-1 when unset). Keyed by
 * the field number.
 */
package kd.fi.v2.fah.models.event.eventrule;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import kd.fi.v2.fah.storage.IDataItemKey;

/**
 * 查询字段的别名信息: 字段编码、查询别名、查询时使用的完整字段, 以及在数据行中的读写位置
 */
public class FieldAliasInfo implements IDataItemKey<String>, Serializable {

    /**
     * 字段编码(取值配置中引用的字段)
     */
    private String number;

    /**
     * 查询别名
     */
    private String alias;

    /**
     * 查询时使用的完整字段
     */
    private String queryFieldNumber;

    /**
     * -1 means no read position in the data row has been assigned yet; positions are plain ints
     * stored as given, with no range check.
     */
    private int readPos = -1;

    /**
     * Same -1 default for the position written to.
     */
    private int writePos = -1;

    /**
     * Leaves the three strings null and both positions at -1.
     */
    public FieldAliasInfo() {
    }

    /**
     * Uses the field number as the query field too, so new FieldAliasInfo("amount", "a1") queries
     * "amount" under alias "a1".
     */
    public FieldAliasInfo(String number, String alias) {
        this(number, alias, number);
    }

    public FieldAliasInfo(String number, String alias, String queryFieldNumber) {
        this.number = number;
        this.alias = alias;
        this.queryFieldNumber = queryFieldNumber;
    }

    /**
     * Keyed by field number, not alias, so two infos for the same number share one key.
     */
    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public String getItemKey() {
        return number;
    }

    /**
     * Copies the three strings and both positions, so a copy of an info already placed in a row
     * keeps its positions.
     */
    public FieldAliasInfo copy() {
        FieldAliasInfo info = new FieldAliasInfo(number, alias, queryFieldNumber);
        info.readPos = readPos;
        info.writePos = writePos;
        return info;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getQueryFieldNumber() {
        return queryFieldNumber;
    }

    public void setQueryFieldNumber(String queryFieldNumber) {
        this.queryFieldNumber = queryFieldNumber;
    }

    public int getReadPos() {
        return readPos;
    }

    public void setReadPos(int readPos) {
        this.readPos = readPos;
    }

    public int getWritePos() {
        return writePos;
    }

    public void setWritePos(int writePos) {
        this.writePos = writePos;
    }

    @Override
    public String toString() {
        return "FieldAliasInfo{" +
                "number='" + number + '\'' +
                ", alias='" + alias + '\'' +
                ", queryFieldNumber='" + queryFieldNumber + '\'' +
                ", readPos=" + readPos +
                ", writePos=" + writePos +
                '}';
    }
}

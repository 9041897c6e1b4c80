/*
 * Marker interface: objects of implementing classes are compared by their serialised content rather
 * than by reference, for example when imported configuration is checked against existing data.
 */
package kd.fi.v2.fah.serializer;

/**
 * 标记接口: 实现类的对象按序列化后的内容(而非引用)比较是否相同, 如配置迁移时比较导入数据与现有数据
 */
public interface ISupportDeepEqual {
}

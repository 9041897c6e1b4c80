/*
 * Marker interface: objects of implementing classes are saved to JSON with their actual class name,
 * so that the right subclass can be restored.
 */
package kd.fi.v2.fah.serializer;

/**
 * 标记接口: 实现类的对象以JSON保存时需要带上实际类名, 以便按子类还原(同一字段可能保存不同子类的对象)
 */
public interface ICustomJsonSerializeOutputClassName {
}

/*
 * A configuration item that knows its parent; collections set or clear the parent when the item is
 * added or removed.
 */
package kd.fi.v2.fah.models.modeling;

/**
 * 有上级对象的配置项; 集合在加入、移除数据项时维护该引用
 *
 * @param <P> 上级对象类型
 */
public interface IHasParentHierarchy<P> {

    P getParent();

    void setParent(P parent);
}

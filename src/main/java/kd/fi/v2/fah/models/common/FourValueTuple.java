/*
 * A four-element tuple compared by all four elements, so it can serve as a map key or set element.
 */
package kd.fi.v2.fah.models.common;

import kd.bos.dataentity.FourTuple;

/**
 * 四元组; 按四个元素比较相等, 可作为Map的键或Set的元素
 */
public class FourValueTuple<T1, T2, T3, T4> extends FourTuple<T1, T2, T3, T4> {

    private static final long serialVersionUID = 1L;

    public FourValueTuple(T1 item1, T2 item2, T3 item3, T4 item4) {
        super(item1, item2, item3, item4);
    }
}

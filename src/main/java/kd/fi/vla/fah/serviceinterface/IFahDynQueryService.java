/*
 * Contract for running a parameterized SQL query that returns a DataSet.
 */
package kd.fi.vla.fah.serviceinterface;

import kd.bos.algo.DataSet;

public interface IFahDynQueryService {

    DataSet query(String sql, Object[] params);

}

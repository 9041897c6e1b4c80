/*
 * Declares the contract for services that return the account books of an accounting-system data
 * model, together with a cache key for that model and a set of strings from dataCompiler.
 */
package kd.fi.v2.fah.getvaluehandle.datainterface;

import java.util.Collection;
import java.util.Set;

import kd.fi.v2.fah.models.xla.AcctSystemDataModel;
import kd.fi.v2.fah.models.xla.XLAAccountBook;

/**
 * @className: IAccountBookGetValueService
 * @description: 获取账簿信息
 **/
public interface IAccountBookGetValueService {

    Collection<XLAAccountBook> getValue(AcctSystemDataModel acctSystemDataModel);

    String genCacheKey(AcctSystemDataModel acctSystemDataModel);

    Set<String> dataCompiler();

}

/*
 * Runs every dimension registration service against each scheme so the universal journal tables
 * get their dimension columns, inside a distributed process lock keyed by the CDC request id.
 * Errors reported by all services for all schemes are gathered as key/value pairs and folded into
 * one message string. A null result means there were no errors, or that no schemes were passed.
 * The service list is built once in a static block and shared by all calls and instances.
 */
package kd.fi.vla.fah.services.regdim;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.utils.lock.ProcessLockHelper;
import kd.fi.vla.fah.serviceinterface.IFahDimDynamicRegService;
import kd.fi.vla.fah.services.FahAcctAsstDimDynRegService;
import kd.fi.vla.fah.services.FahBizAsstDimDynRegService;
import kd.fi.vla.fah.services.FahCommonAsstDimDynRegService;
import kd.fi.vla.fah.services.FahMCFlowAsstDimDynRegService;
import kd.fi.vla.fah.services.FahVchDescDimDynRegService;
import kd.fi.vla.fah.services.FahXLAExtDimDynRegService;

/**
 * UJ表的辅助字段和维度表字段注册的服务类
 */
public class FahCheckAndRegCKTabDimColumnService {

    private static final Log logger = LogFactory.getLog(FahCheckAndRegCKTabDimColumnService.class);

    private static final FahCheckAndRegCKTabDimColumnService instance = new FahCheckAndRegCKTabDimColumnService();

    public static FahCheckAndRegCKTabDimColumnService getInstance() {
        return instance;
    }

    // 定义各个维度注册服务列表
    protected static final List<IFahDimDynamicRegService> fahDimDynamicRegServices;

    static {
        fahDimDynamicRegServices = new ArrayList<>(6);
        // 普通核算维度维度字段注册
        fahDimDynamicRegServices.add(new FahCommonAsstDimDynRegService());
        // 科目核算维度字段注册
        fahDimDynamicRegServices.add(new FahAcctAsstDimDynRegService());
        // 业务核算维度字段注册
        fahDimDynamicRegServices.add(new FahBizAsstDimDynRegService());
        // 多级资金核算维度字段注册
        fahDimDynamicRegServices.add(new FahMCFlowAsstDimDynRegService());
        // 扩展维度字段注册
        fahDimDynamicRegServices.add(new FahXLAExtDimDynRegService());
        // 凭证描述维度字段注册
        fahDimDynamicRegServices.add(new FahVchDescDimDynRegService());
    }

    /**
     * 检查并注册分录表的核算维度字段
     *
     * @param cdcRequestId
     * @param schemeIds    所有的实际方案
     * @return
     */
    public String batchCheckAndRegCKTabDimColumns(long cdcRequestId, Collection<Long> schemeIds) {
        // Null or empty ids return null without taking the lock, which is the same value as a run
        // with no errors.
        if (schemeIds == null || schemeIds.isEmpty()) {
            return null;
        }
        // The callback's result is returned as a String, so the locked work must yield either null
        // or the error message.
        return ProcessLockHelper._dLock_and_process("FAH|FahCheckAndRegCKTabDimColumnService|batchCheckAndRegCKTabDimColumns", cdcRequestId,
                () -> "FAH|CheckAndRegCKDims", () -> _batch_reg_universal_journal_dim(schemeIds));
    }

    // 核心方法
    protected String _batch_reg_universal_journal_dim(Collection<Long> schemeIds) {
        List<PairTuple<String, Object>> errorList = new LinkedList<>();
        // Schemes are processed one after another, and all of their errors are collected before
        // any message is built.
        for (Long schemeId : schemeIds) {
            errorList.addAll(_try_reg_universal_journal_dim(schemeId));
        }

        if (!errorList.isEmpty()) {
            // Each error is appended as key:value; so two errors give, for example, excel regdim
            // error:a:1;b:2;
            StringBuilder errorMessage = new StringBuilder("excel regdim error:");
            for (PairTuple<String, Object> pairTuple : errorList) {
                errorMessage.append(pairTuple.getKey()).append(":");
                errorMessage.append(pairTuple.getValue()).append(";");
            }
            return errorMessage.toString();
        }

        return null;
    }

    // 尝试注册真实方案
    public List<PairTuple<String, Object>> _try_reg_universal_journal_dim(Long schemeId) {
        if (schemeId == null) {
            // A null id yields an empty list, which callers only read through addAll.
            return Collections.emptyList();
        }

        List<PairTuple<String, Object>> errorList = new LinkedList<>();
        for (IFahDimDynamicRegService service : FahCheckAndRegCKTabDimColumnService.fahDimDynamicRegServices) {
            // A service that reports errors does not stop the others, so every service runs for
            // the scheme.
            errorList.addAll(service.regUniversalJournalDims(schemeId));
        }
        return errorList;
    }
}

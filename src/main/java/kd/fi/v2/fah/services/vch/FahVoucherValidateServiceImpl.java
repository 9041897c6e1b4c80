/*
 * Validates general-ledger voucher rows against the period state of their organization and book
 * type, and strips the time of day from voucher dates. Both period checks first walk a view of the
 * input, grouping row indexes by (org id, book type id) and collecting book ids. They then ask a
 * cache service for the open periods of each group and for the account books. A row in a group
 * with no open period still passes if its book is found and the book's begin date is not after the
 * row's booked date. checkValidGLPeriod flags failing rows in place, while checkValidGLPeriodEx
 * copies passing rows into a new DTO and reports the failing voucher ids.
 */
package kd.fi.v2.fah.services.vch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.ai.util.SysParamConfig;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.autogen.dtos.voucher.FahVoucherIfDTOs;
import kd.fi.v2.fah.autogen.dtos.voucher.GlVoucherDTOs;
import kd.fi.v2.fah.autogen.enums.voucher.GlVoucherEnum;
import kd.fi.v2.fah.cache.fi.IFiCommonBasePropCacheService;
import kd.fi.v2.fah.cache.fi.SingleTenantFiCommonBasePropCacheService;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.models.xla.XLAAccountBook;
import kd.fi.v2.fah.services.IFahService;
import kd.fi.v2.fah.sqlbuilder.ISqlParamBuffer;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.v2.fah.utils.DateValueUtils;

public class FahVoucherValidateServiceImpl implements IFahService {

    /**
     * Shared singleton with no instance fields, so one object serves every caller.
     */
    private static final FahVoucherValidateServiceImpl instance = new FahVoucherValidateServiceImpl();

    public static FahVoucherValidateServiceImpl getInstance() {
        return instance;
    }

    /**
     * 校验凭证入参中账簿下期间是否已关闭，即校验其下期间是否都不存在开放期间
     *
     * @return 原凭证dto，无开放期间且早于账簿启用日期的行被标记为错误、不推送总账
     */
    public FahVoucherIfDTOs checkValidGLPeriod(FahVoucherIfDTOs voucherIfDTOs,
            IFiCommonBasePropCacheService shareCacheService) {
        // Null input is returned as is. Only a negative row count short-circuits, so an empty DTO
        // still goes through the cache lookups with empty key sets.
        if (voucherIfDTOs == null || voucherIfDTOs.getTotalRowCnt() < 0) {
            return voucherIfDTOs;
        }
        // Each value lists row indexes in the order the view visits them, so every row sharing an
        // org and book type is checked against one open-period lookup.
        Map<PairTuple<Long, Long>, List<Integer>> checkPeriodGrps = new HashMap<>(voucherIfDTOs.getTotalRowCnt());
        Set<Long> acctBookIds = new HashSet<>(16);
        //凭证集合转换在查库
        FahVoucherIfDTOs viewDto = voucherIfDTOs.createViewDTO();
        while (viewDto.moveToNextParamRow() >= 0) {
            checkPeriodGrps.computeIfAbsent(new PairTuple<>(viewDto.getOrgId(), viewDto.getBookTypeId()),
                    v -> new LinkedList<>()).add(viewDto.getCurrentRowIndex());
            acctBookIds.add(viewDto.getBookId());
        }
        // A group missing from this map is treated as having no open period. A key that is present
        // counts as open, whatever its period set holds.
        Map<PairTuple<Long, Long>, Set<Long>> openPeriods = shareCacheService.getOpenPeriods(
                checkPeriodGrps.keySet());
        Map<Long, XLAAccountBook> acctBooks = shareCacheService.getAccountBooks(acctBookIds);
        String msg = ResManager.loadKDString("不能生成已结账期间的凭证。",
                "FahVoucherValidateServiceImpl_0", "fi-ai-business", new Object[0]);
        // Copied because keySet is a live view, and removeAll on it would drop entries from
        // checkPeriodGrps, which is still needed below.
        Set<PairTuple<Long, Long>> checkKeys = new HashSet<>(checkPeriodGrps.keySet());
        //去掉存在开放期间的组织+账簿类型
        checkKeys.removeAll(openPeriods.keySet());
        //剩余的组织+账簿类型无开放期间
        if (!checkKeys.isEmpty()) {
            BaseInsertSqlBuilder srcSqlBuilder = viewDto.getInnerSqlBuilder();
            //找出不存在开放期间的凭证，打上不生成的标记
            for (PairTuple<Long, Long> key : checkKeys) {
                for (Integer rowIndex : checkPeriodGrps.get(key)) {
                    // Positions the view's inner builder on this row before the per-row getters on
                    // voucherIfDTOs read the book id and booked date.
                    srcSqlBuilder.setCurrentRow(rowIndex);
                    XLAAccountBook accountBook = acctBooks.get(voucherIfDTOs.getBookId());
                    // Example: a book that begins on day 10 with a row booked on day 15 is not
                    // after it, so the row is kept. A book beginning on day 20 is after it, so the
                    // row is flagged. A book missing from the cache is also flagged.
                    if (accountBook != null && !accountBook.getBeginDate().after(voucherIfDTOs.getBookedDate())) {
                        continue;
                    }
                    //这些凭证都是有问题的，不再往下推送，置错误提示
                    voucherIfDTOs.setNeedToPushGL("0");
                    voucherIfDTOs.setErrorMessage(msg);
                    voucherIfDTOs.setIsError("1");
                }
            }
        }
        return voucherIfDTOs;
    }

    /**
     * 日期处理，去掉业务日期与记账日期时分秒
     */
    public void truncateVoucher_BizAndBookDate(GlVoucherDTOs voucherDTOs) {
        if (voucherDTOs != null && voucherDTOs.getTotalRowCnt() > 0) {
            // The parameter defaults to "true". Any other value, compared ignoring case, disables
            // truncation and leaves every row untouched.
            boolean needTruncateTime = Boolean.parseBoolean(SysParamConfig.get(
                    "fah.evt.GLTransVoucherDataService.needTruncateTime", "true"));
            if (!needTruncateTime) {
                //不处理
                return;
            }
            // One Calendar is reused for every row of this call.
            Calendar calendar = GregorianCalendar.getInstance();
            voucherDTOs.getInnerSqlBuilder()._forEachRow((row) -> {
                // 去掉业务日期时分秒
                row[GlVoucherEnum.BizDate.getDBFieldIndex()] = DateValueUtils.truncateDate(
                        calendar, (Date) row[GlVoucherEnum.BizDate.getDBFieldIndex()]);
                // 去掉记账日期时分秒
                row[GlVoucherEnum.BookedDate.getDBFieldIndex()] = DateValueUtils.truncateDate(
                        calendar, (Date) row[GlVoucherEnum.BookedDate.getDBFieldIndex()]);
            });
        }
    }

    /**
     * 并行场景下的期间校验处理，返回有效凭证及出错的凭证id
     */
    public CheckValidGLVoucherResult checkValidGLPeriodEx(long requestId,
            FahVoucherIfDTOs voucherIfDTOs) {

        if (voucherIfDTOs == null || voucherIfDTOs.getTotalRowCnt() < 0) {
            return new CheckValidGLVoucherResult(voucherIfDTOs, null, Collections.emptyList());
        }

        // The cache comes from the per-request share pack, which is created on first use for
        // requestId.
        FahTaskShareCacheFactory.FahTaskShareComponentPack taskShareComponentPack = FahTaskShareCacheFactory.getInstance()
                .getTaskShareComponentPack(requestId);
        SingleTenantFiCommonBasePropCacheService shareCacheService = taskShareComponentPack.cacheService;

        //按组织+账簿类型分组
        Map<PairTuple<Long, Long>, List<Integer>> checkPeriodGrps = new HashMap<>(
                voucherIfDTOs.getTotalRowCnt());
        Set<Long> acctBookIds = new HashSet<>(16);
        FahVoucherIfDTOs viewDto = voucherIfDTOs.createViewDTO();
        while (viewDto.moveToNextParamRow() >= 0) {
            checkPeriodGrps.computeIfAbsent(new PairTuple<>(viewDto.getOrgId(), viewDto.getBookTypeId()),
                    v -> new LinkedList<>()).add(viewDto.getCurrentRowIndex());
            acctBookIds.add(viewDto.getBookId());
        }
        Map<PairTuple<Long, Long>, Set<Long>> openPeriods = shareCacheService.getOpenPeriods(
                checkPeriodGrps.keySet());
        Map<Long, XLAAccountBook> acctBooks = shareCacheService.getAccountBooks(acctBookIds);

        //有效的结果，记录对应的行索引，最终重建
        List<Integer> validRowIndexes = new ArrayList<>(voucherIfDTOs.getTotalRowCnt());

        List<Long> errorVchIds = new LinkedList<>();

        int successCnt = 0;

        int errorCnt = 0;
        //找出不存在开放期间的凭证
        BaseInsertSqlBuilder srcSqlBuilder = viewDto.getInnerSqlBuilder();
        // A whole group is accepted at once when its org and book type have an open period.
        // Otherwise each row is tested against its book's begin date.
        for (Map.Entry<PairTuple<Long, Long>, List<Integer>> en : checkPeriodGrps.entrySet()) {
            if (openPeriods.containsKey(en.getKey())) {
                //正常记录
                en.getValue().forEach(validRowIndexes::add);
                successCnt += en.getValue().size();
                continue;
            }
            for (Integer rowIndex : en.getValue()) {
                srcSqlBuilder.setCurrentRow(rowIndex);
                XLAAccountBook accountBook = acctBooks.get(voucherIfDTOs.getBookId());
                if (accountBook != null && !accountBook.getBeginDate().after(voucherIfDTOs.getBookedDate())) {
                    //正常记录
                    validRowIndexes.add(rowIndex);
                    successCnt++;
                    continue;
                }

                // Records the voucher id of the row the builder is currently positioned on.
                errorVchIds.add(voucherIfDTOs.getId());

                errorCnt++;

            }
        }

        // With no failures the original DTO comes back untouched, with a null message and an empty
        // id list, so no rows are copied.
        if (errorCnt <= 0) {
            return new CheckValidGLVoucherResult(voucherIfDTOs, null, Collections.emptyList());
        }

        // successCnt equals validRowIndexes.size() and sizes the rebuilt DTO.
        return _rebuild_Dto(validRowIndexes, viewDto, successCnt, errorVchIds);
    }

    protected FahVoucherValidateServiceImpl.CheckValidGLVoucherResult _rebuild_Dto(
            List<Integer> validRowIndexes, FahVoucherIfDTOs viewDto, int successCnt,
            List<Long> errorVchIds) {
        // HashMap iteration mixes up the group order. Sorting restores source order, so the output
        // rows keep their relative positions.
        Collections.sort(validRowIndexes);
        String msg = ResManager.loadKDString("不能生成已结账期间的凭证。",
                "FahVoucherValidateServiceImpl_0", "fi-ai-business", new Object[0]);

        FahVoucherIfDTOs resultDto = new FahVoucherIfDTOs(successCnt);
        // Auto primary keys are off, so the copied rows keep the ids they had in the source.
        resultDto.setAutoPKFunction(Boolean.FALSE);//沿用源数据行的主键

        BaseInsertSqlBuilder srcSqlBuilder = viewDto.getInnerSqlBuilder();
        ISqlParamBuffer srcSqlParam = srcSqlBuilder.getSqlParamBuffer();
        ISqlParamBuffer outputResult = resultDto.getInnerSqlBuilder().getSqlParamBuffer();

        for (Integer rowIndex : validRowIndexes) {
            srcSqlBuilder.setCurrentRow(rowIndex);
            Object[] srcRow = srcSqlParam.getCurrentRow();
            // Advances to a fresh output row before the source row's values are written into it.
            resultDto.moveToNextParamRow();
            outputResult.directBatchSetValue(srcRow);
        }

        return new CheckValidGLVoucherResult(resultDto, msg, errorVchIds);
    }


    /**
     * Result of checkValidGLPeriodEx. errorMsg is null and errorVchIds is empty when no row
     * failed.
     */
    public static class CheckValidGLVoucherResult {

        FahVoucherIfDTOs validResult;
        String errorMsg;
        List<Long> errorVchIds;

        public CheckValidGLVoucherResult(FahVoucherIfDTOs validResult, String errorMsg,
                List<Long> errorVchIds) {
            this.validResult = validResult;
            this.errorMsg = errorMsg;
            this.errorVchIds = errorVchIds;
        }

        public FahVoucherIfDTOs getValidResult() {
            return validResult;
        }


        public String getErrorMsg() {
            return errorMsg;
        }

        public List<Long> getErrorVchIds() {
            return errorVchIds;
        }

        /**
         * True only when at least one voucher id was recorded as failing.
         */
        public boolean hasError() {
            return this.errorVchIds != null && !this.errorVchIds.isEmpty();
        }


        /**
         * Returns zero when validResult is null, which happens when the input itself was null.
         */
        public int getValidResultSize() {
            return this.validResult == null ? 0 : this.validResult.getTotalRowCnt();
        }

    }

    /**
     * 默认无处理
     */
    public void processCashFlowAsstClear() {
    }

}

/*
 * Fills one page of an event line entry grid from a query result and sets the grid's paging state.
 * The error line entry and the normal line entry are written to different field names.
 * Multi-amount columns are copied through setMultiAmtAndCurrency.
 */
package kd.fi.v2.fah.util;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.fi.v2.fah.constant.enums.FahMultiAmountEnum;

public class EventShowUtils {

    /**
     * rowCount is the total row count across all pages, not the rows in dataSet, and is given to
     * the entity state for paging. isInit also resets the grid to page 1 and applies the grid's
     * page size. The data set is always closed, even when filling fails.
     */
    public static void setValueToPageBySplitPage(IFormView view, String entryentity, IDataModel dataModel, DataSet dataSet, boolean isQueryTemp, int startRowIndex, int rowCount, boolean isInit) {
        EntryGrid grid = view.getControl(entryentity);
        int pageRow = grid.getPageRow();

        DynamicObject dataEntity = (DynamicObject)dataModel.getDataEntity(true);
        DynamicObjectCollection entryEntities = dataEntity.getDynamicObjectCollection(entryentity);
        // Clearing and resetting the start index makes row i of this page land at index i, which
        // the setValue calls rely on.
        entryEntities.clear();
        entryEntities.setStartRowIndex(0);
        int i = 0;
        // The whole fill runs between beginInit and endInit, so setting values is not treated as a
        // user edit.
        dataModel.beginInit();
        try {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                dataModel.createNewEntryRow(entryentity);
                if ("erroreventlineentry".equals(entryentity)) {
                    dataModel.setValue("errorlinetype", row.getLong("fLineTypeId"), i);
                    dataModel.setValue("erroreventlineid", row.getLong("fEntryId"), i);
                    setMultiAmtAndCurrency(dataModel, "errororiamount", "errorcurrency",row, i);
                }else {
                    dataModel.setValue("linetype", row.getLong("fLineTypeId"), i);
                    dataModel.setValue("eventlineid", row.getLong("fEntryId"), i);
                    setMultiAmtAndCurrency(dataModel, "oriamount", "currency",row, i);
                    // Temp query rows carry a failure message and their own line status. Other
                    // rows take the business status and a fixed line status of '2'.
                    if(isQueryTemp){
                        dataModel.setValue("failurereason",row.getString("fmsg"),i);
                        dataModel.setValue("linestatus",row.getString("fLineStatus"),i);
                    }else{
                        dataModel.setValue("businessdatastatus", row.getString("fBizLineStatus"),i);
                        dataModel.setValue("linestatus", Character.valueOf('2'),i);
                    }
                }
                i++;
            }
        }  finally {
            dataSet.close();
        }
        // endInit is not in the finally block, so an exception while filling skips it.
        dataModel.endInit();
        dataEntity.getDataEntityState().setEntryRowCount(entryentity, rowCount);
        if (isInit) {
            grid.getEntryState().setCurrentPageIndex(1);
            dataEntity.getDataEntityState().setEntryPageSize(entryentity, pageRow);
            view.updateView(entryentity);
        }
        // Marks the model unchanged so that loading a page does not count as an unsaved edit.
        dataModel.setDataChanged(false);
    }

    /**
     * For each multi-amount code, such as a code X, copies column famountX into field amtFld+X and
     * fcurrencyidX into field crcyFld+X on the same row.
     */
    private static void setMultiAmtAndCurrency(IDataModel dataModel, String amtFld, String crcyFld, Row row, int rowIdx){
        for (String code : FahMultiAmountEnum.getCodes()) {
            dataModel.setValue(amtFld + code,row.getBigDecimal("famount" + code), rowIdx);
            dataModel.setValue(crcyFld + code,row.getLong("fcurrencyid" + code), rowIdx);
        }
    }

}

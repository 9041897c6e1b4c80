/*
 * Reads Excel cells as text whatever their type: numbers without trailing zeros, date cells as
 * yyyy-MM-dd (with the time when there is one), formulas by their cached result, and an empty
 * string for blank, error or missing cells and rows.
 */
package kd.fi.v2.fah.poi;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;

/**
 * Excel(POI)单元格读取工具
 */
public class FahPOIHelper {

    /**
     * 不论单元格类型, 取其文本: 文本原样; 数值按普通写法且去掉多余的0(12.0 得到 12); 日期格式的数值为 yyyy-MM-dd
     * (有时间时为 yyyy-MM-dd HH:mm:ss); 布尔为 true/false; 公式取其缓存结果; 空白及错误为空文本; null单元格为空文本
     */
    public static String forceGetCellStringValue(Cell cell) {
        if (cell == null) {
            return "";
        }
        CellType cellType = cell.getCellType();
        if (cellType == CellType.FORMULA) {
            cellType = cell.getCachedFormulaResultType();
        }
        switch (cellType) {
            case STRING:
                return cell.getStringCellValue();
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    return formatDate(cell.getDateCellValue());
                }
                return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
            case BOOLEAN:
                return String.valueOf(cell.getBooleanCellValue());
            default:
                return "";
        }
    }

    /**
     * 行中第 cellIdx 个单元格的文本(见 forceGetCellStringValue(Cell)); 行或单元格不存在时为空文本
     */
    public static String forceGetCellStringValue(Row row, int cellIdx) {
        return row == null ? "" : forceGetCellStringValue(row.getCell(cellIdx));
    }

    protected static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        boolean hasTime = calendar.get(Calendar.HOUR_OF_DAY) != 0 || calendar.get(Calendar.MINUTE) != 0
                || calendar.get(Calendar.SECOND) != 0;
        return new SimpleDateFormat(hasTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format(date);
    }
}

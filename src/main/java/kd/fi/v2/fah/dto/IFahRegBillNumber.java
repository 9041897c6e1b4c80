/*
 * A registered bill setting that can be identified by its number.
 */
package kd.fi.v2.fah.dto;

/**
 * 可按编码识别的注册单据配置
 */
public interface IFahRegBillNumber {

    /**
     * 注册单据的编码
     */
    String getNumber();
}

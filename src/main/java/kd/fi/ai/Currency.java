/*
 * Precision settings of a currency: the number of decimals for amounts and for unit prices.
 */
package kd.fi.ai;

/**
 * 币别精度信息: 金额精度与单价精度
 */
public class Currency {

    private Long id;

    private int amtprecision;

    private int priceprecision;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getAmtprecision() {
        return amtprecision;
    }

    public void setAmtprecision(int amtprecision) {
        this.amtprecision = amtprecision;
    }

    public int getPriceprecision() {
        return priceprecision;
    }

    public void setPriceprecision(int priceprecision) {
        this.priceprecision = priceprecision;
    }
}

/*
 * Stand-in for the host platform's voucher operation passed to bill write-back plugins: a voucher
 * was created for the bill, or deleted.
 */
package kd.bos.ext.fi.ai;

public enum VoucherOperation {

    Create("create"),

    Delete("delete"),
    ;

    private final String value;

    VoucherOperation(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

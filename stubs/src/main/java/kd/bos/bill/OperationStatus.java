/*
 * Stand-in for the host platform's bill form status: new, edit or view only.
 */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW,
    EDIT,
    VIEW,
}

/*
 * Lists the three voucher operations, each holding the operation name passed to the operation
 * service.
 */
package kd.fi.v2.fah.services.extmservice.common;

public enum CommonOperation {
	Submit("submit"),
	Save("save"),
	Delete("delete");

	final String operationName;

	CommonOperation(String operationName) {
		this.operationName = operationName;
	}

	public String getOperationName() {
		return operationName;
	}
}

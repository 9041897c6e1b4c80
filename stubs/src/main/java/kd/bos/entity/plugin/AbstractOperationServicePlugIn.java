/*
 * Stand-in for the host platform's base class of operation plug-ins. The stand-in operation
 * service creates each plug-in registered on the entity for the operation, hands it the
 * OperateOption of the call and calls beginOperationTransaction before the data is saved.
 */
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {

    private OperateOption option;

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    /** Called inside the operation, before the data entities are written. */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }
}

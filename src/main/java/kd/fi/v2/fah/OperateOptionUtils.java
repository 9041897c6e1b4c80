/*
 * Builds the operation options the engine passes to the platform's voucher delete and submit, which
 * skip the permission check and user warnings, and joins an operation result's error messages into
 * one text, one per line.
 */
package kd.fi.v2.fah;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;

/**
 * 操作参数工具: the options the engine passes to the platform's voucher operations, and the text of
 * an operation's errors.
 */
public class OperateOptionUtils {

    private OperateOptionUtils() {
    }

    /**
     * 删除凭证的操作参数: done by the engine itself, so it skips the permission check and the
     * warnings that would ask a user.
     */
    public static OperateOption createDeleteVoucherOpt() {
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", "true");
        option.setVariableValue("ignorewarn", "true");
        return option;
    }

    /**
     * 提交凭证的操作参数, with the same skips as the delete.
     */
    public static OperateOption createSubmitVoucherOpt() {
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", "true");
        option.setVariableValue("ignorewarn", "true");
        return option;
    }

    /**
     * The operation's message and the messages of its error and validation infos, one per line;
     * empty for a null result.
     */
    public static String getOperationResultErrorInfos(OperationResult result) {
        if (result == null) {
            return "";
        }
        List<String> messages = new ArrayList<>(4);
        if (result.getMessage() != null && !result.getMessage().trim().isEmpty()) {
            messages.add(result.getMessage());
        }
        List<IOperateInfo> infos = result.getAllErrorOrValidateInfo();
        if (infos != null) {
            for (IOperateInfo info : infos) {
                if (info.getMessage() != null) {
                    messages.add(info.getMessage());
                }
            }
        }
        return String.join("\r\n", messages);
    }
}

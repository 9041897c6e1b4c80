/*
 * Stand-in for the host platform's message about one object of an operation.
 */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public interface IOperateInfo {

    String getMessage();

    String getTitle();

    Object getPkValue();

    ErrorLevel getLevel();
}

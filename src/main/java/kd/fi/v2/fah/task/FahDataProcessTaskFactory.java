package kd.fi.v2.fah.task;

import java.lang.reflect.Constructor;

import kd.fi.v2.fah.exception.FahServiceException;
import kd.fi.v2.fah.task.common.AbstractCommonDataWorkTask;
import kd.fi.v2.fah.task.params.input.IProcessBillDataTaskInputParam;

/**
 * 数据处理任务工厂: 按输入参数绑定的任务类创建任务实例
 */
public class FahDataProcessTaskFactory {

    private static final FahDataProcessTaskFactory instance = new FahDataProcessTaskFactory();

    public static FahDataProcessTaskFactory getInstance() {
        return instance;
    }

    /**
     * 用参数绑定的任务类中, 唯一参数可接收该输入参数的构造方法创建任务
     */
    public AbstractCommonDataWorkTask<?> buildTaskInstance(IProcessBillDataTaskInputParam inputParam) {
        Class<?> taskClass = inputParam.getBindTaskClassType();
        if (taskClass == null || !AbstractCommonDataWorkTask.class.isAssignableFrom(taskClass)) {
            throw new FahServiceException(String.format("No data process task is bound to the input param %s, bind class: %s",
                    inputParam.getClass().getName(), taskClass));
        }
        Constructor<?> taskConstructor = null;
        for (Constructor<?> constructor : taskClass.getDeclaredConstructors()) {
            Class<?>[] paramTypes = constructor.getParameterTypes();
            if (paramTypes.length == 1 && paramTypes[0].isAssignableFrom(inputParam.getClass())) {
                taskConstructor = constructor;
                break;
            }
        }
        if (taskConstructor == null) {
            throw new FahServiceException(String.format("Task class %s has no constructor for the input param %s",
                    taskClass.getName(), inputParam.getClass().getName()));
        }
        try {
            taskConstructor.setAccessible(true);
            return (AbstractCommonDataWorkTask<?>) taskConstructor.newInstance(inputParam);
        } catch (ReflectiveOperationException ex) {
            Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new FahServiceException(String.format("Create task %s failed: %s", taskClass.getName(),
                    cause.getLocalizedMessage()), cause);
        }
    }
}

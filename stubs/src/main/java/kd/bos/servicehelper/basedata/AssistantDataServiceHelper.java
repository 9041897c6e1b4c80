/*
 * Stand-in for the host platform's assistant-data service. Without sharing rules in the
 * stand-in, the filter limits bos_assistantdata_detail to the records of one assistant type.
 */
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public final class AssistantDataServiceHelper {

    private AssistantDataServiceHelper() {
    }

    public static QFilter getAssistantDataFilter(Long asstTypeId, Long orgId) {
        return new QFilter("group", "=", asstTypeId);
    }
}

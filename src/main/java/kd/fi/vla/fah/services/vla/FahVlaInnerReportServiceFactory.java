/*
 * Maps each inner report kind to one shared service instance, built once in the static block, so
 * every lookup for the T report or the detail report returns the same object.
 */
package kd.fi.vla.fah.services.vla;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.v2.fah.constant.vla.FahVlaInnerReportEnum;

/**
 * 明细、T形报表工厂
 */
public class FahVlaInnerReportServiceFactory {

    private static final Map<FahVlaInnerReportEnum, IFahVlaInnerReportService> services = new HashMap<>(10);

    static {
        services.put(FahVlaInnerReportEnum.VLA_T_REPORT, new FahVlaTReportServiceImpl());
        services.put(FahVlaInnerReportEnum.VLA_DETAIL_REPORT, new FahVlaDetailReportServiceImpl());
    }

    public static IFahVlaInnerReportService getService(FahVlaInnerReportEnum reportEnum) {
        IFahVlaInnerReportService service = services.get(reportEnum);
        // An unregistered kind, including null, raises a business exception naming the kind
        // instead of returning null.
        if (service == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("未找到对应的报表服务，服务标识：“%1$s”。", "FahVlaInnerReportServiceFactory_0", "fi-ai-business", new Object[0]), reportEnum));
        }
        return service;
    }


}

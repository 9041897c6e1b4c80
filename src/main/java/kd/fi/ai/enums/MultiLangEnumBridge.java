/*
 * Multi-language text of an enum constant: keeps the default text, resource id and owning system
 * type, and loads the text for the current language through ResManager on request.
 */
package kd.fi.ai.enums;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举的多语言文本: 保存默认文本、资源ID与资源所在工程, 取值时按当前语言加载
 */
public class MultiLangEnumBridge implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String description;
    private final String resourceID;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    /**
     * 默认文本(未按语言加载)
     */
    public String getDescription() {
        return description;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}

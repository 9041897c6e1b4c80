/*
 * Stand-in for the host platform's code rule description: the entity a number is made for, the
 * fixed prefix of its numbers and the length of the serial part.
 */
package kd.bos.coderule.api;

import java.io.Serializable;

public class CodeRuleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityNumber;
    private String prefix = "";
    private int serialLength = 6;

    public CodeRuleInfo() {
    }

    public CodeRuleInfo(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public int getSerialLength() {
        return serialLength;
    }

    public void setSerialLength(int serialLength) {
        this.serialLength = serialLength;
    }
}

/*
 * Stand-in for the host platform's flex group record: a set of flex field values that together
 * identify one assist group; the id is filled in when the record is saved by FlexService.
 */
package kd.bos.entity.flex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FlexEntireData implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum FlexFieldDataType {
        STRING, LONG
    }

    private long id;
    private List<FlexData> flexDatas = new ArrayList<>(4);

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<FlexData> getFlexDatas() {
        return flexDatas;
    }

    public void setFlexDatas(List<FlexData> flexDatas) {
        this.flexDatas = flexDatas;
    }

    /** One flex field value of the record. */
    public class FlexData implements Serializable {

        private static final long serialVersionUID = 1L;

        private final FlexProperty property;
        private final Object value;
        private FlexFieldDataType dbType;

        public FlexData(FlexProperty property, Object value) {
            this.property = property;
            this.value = value;
        }

        public FlexProperty getProperty() {
            return property;
        }

        public Object getValue() {
            return value;
        }

        public FlexFieldDataType getDbType() {
            return dbType;
        }

        public void setDbType(FlexFieldDataType dbType) {
            this.dbType = dbType;
        }
    }
}

/*
 * Stand-in for the host platform's data entity: the values of one row of an entity type (main
 * row, entry row or query row), read and written by property name (any case), index or property.
 * A base-data property holds the referenced object (or only its id, loaded on first
 * getDynamicObject); "<prop>_id" reads and writes that id, "<prop>.<field>" reads a field of the
 * referenced object. An entry property holds a DynamicObjectCollection of the entry's rows, a
 * multi-language property an OrmLocaleValue.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.StandInOrm;

/**
 * Keeps one value per property in an array indexed by the property's ordinal, filled at
 * construction with an empty row collection for an entry, an empty OrmLocaleValue for
 * multi-language text, or the property default otherwise. A name lookup tries the property itself,
 * then a "_id" suffix on a base-data property, then a dotted field of a base-data reference, and
 * throws KDBizException otherwise. Typed getters convert through toLong, toDecimal and toBoolean,
 * so null reads as 0, zero or false, and getInt narrows the long by a plain cast.
 */
public class DynamicObject {

    private final DynamicObjectType type;
    private Object[] values;
    private Object parent;
    private boolean fromDatabase;
    private DataEntityState dataEntityState;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        this.values = new Object[type.getProperties().size()];
        for (int i = 0; i < values.length; i++) {
            DynamicProperty property = (DynamicProperty) type.getProperties().get(i);
            if (property instanceof EntryProp) {
                values[i] = new DynamicObjectCollection(((EntryProp) property).getItemType(), this);
            } else if (property instanceof MuliLangTextProp) {
                values[i] = new OrmLocaleValue();
            } else {
                values[i] = property.getDefaultValue();
            }
        }
    }

    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        if (type.getPrimaryKey() != null) {
            set(type.getPrimaryKey(), pk);
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public DataEntityState getDataEntityState() {
        if (dataEntityState == null) {
            dataEntityState = new DataEntityState();
        }
        return dataEntityState;
    }

    /** True once the row was read from or written to the database (used by the save). */
    public boolean isFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null || refIdProperty(name) != null;
    }

    public Object getPkValue() {
        return type.getPrimaryKey() == null ? null : get(type.getPrimaryKey());
    }

    public Object get(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            BasedataProp ref = refIdProperty(name);
            if (ref == null) {
                int dot = name == null ? -1 : name.indexOf('.');
                if (dot > 0 && type.getProperty(name.substring(0, dot)) instanceof BasedataProp) {
                    // "org.number": a field of the referenced object, null when nothing is referenced
                    DynamicObject referenced = getDynamicObject(name.substring(0, dot));
                    return referenced == null ? null : referenced.get(name.substring(dot + 1));
                }
                throw noSuchProperty(name);
            }
            Object value = get(ref);
            return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        }
        return get(property);
    }

    public Object get(int index) {
        return index < values.length ? values[index] : null;
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getOrdinal());
    }

    public void set(String name, Object value) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            BasedataProp ref = refIdProperty(name);
            if (ref == null) {
                throw noSuchProperty(name);
            }
            Object old = get(ref);
            if (!(old instanceof DynamicObject) || !String.valueOf(((DynamicObject) old).getPkValue()).equals(String.valueOf(value))) {
                set(ref, value);
            }
            return;
        }
        set(property, value);
    }

    public void set(int index, Object value) {
        if (index >= values.length) {
            values = Arrays.copyOf(values, type.getProperties().size());
        }
        values[index] = value;
    }

    /** Sets the value; text given to a multi-language property becomes an OrmLocaleValue. */
    public void set(IDataEntityProperty property, Object value) {
        if (property instanceof MuliLangTextProp && !(value instanceof OrmLocaleValue)) {
            OrmLocaleValue text = new OrmLocaleValue();
            if (value instanceof LocaleString) {
                text.putAll((LocaleString) value);
            } else if (value != null) {
                text.setLocaleValue(value.toString());
            }
            value = text;
        }
        set(property.getOrdinal(), value);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleValue) {
            Object text = ((ILocaleValue<?>) value).getLocaleValue();
            return text == null ? null : text.toString();
        }
        return value == null ? null : value.toString();
    }

    public String getString(int index) {
        Object value = get(index);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public long getLong(int index) {
        return toLong(get(index));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public int getInt(int index) {
        return (int) toLong(get(index));
    }

    public BigDecimal getBigDecimal(String name) {
        return toDecimal(get(name));
    }

    public BigDecimal getBigDecimal(int index) {
        return toDecimal(get(index));
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public boolean getBoolean(int index) {
        return toBoolean(get(index));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public Date getDate(int index) {
        return (Date) get(index);
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value == null || value instanceof LocaleString) {
            return (LocaleString) value;
        }
        return new LocaleString(value.toString());
    }

    /** The referenced object of a base-data property; an id alone is loaded first. */
    public DynamicObject getDynamicObject(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            throw noSuchProperty(name);
        }
        Object value = get(property);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        if (property instanceof BasedataProp) {
            DynamicObject ref = StandInOrm.loadReference(((BasedataProp) property).getBaseEntityId(), value);
            set(property, ref);
            return ref;
        }
        throw new ClassCastException(name + " holds " + value.getClass().getName() + ", not a DynamicObject");
    }

    public DynamicObject getDynamicObject(int index) {
        return getDynamicObject(type.getProperties().get(index).getName());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            throw noSuchProperty(name);
        }
        Object value = get(property);
        if (value == null) {
            value = new DynamicObjectCollection(property instanceof EntryProp ? ((EntryProp) property).getItemType() : null, this);
            set(property, value);
        }
        return (DynamicObjectCollection) value;
    }

    public DynamicObjectCollection getDynamicObjectCollection(int index) {
        return getDynamicObjectCollection(type.getProperties().get(index).getName());
    }

    private BasedataProp refIdProperty(String name) {
        if (name != null && name.toLowerCase(Locale.ROOT).endsWith("_id")) {
            DynamicProperty property = type.getProperty(name.substring(0, name.length() - 3));
            if (property instanceof BasedataProp) {
                return (BasedataProp) property;
            }
        }
        return null;
    }

    private KDBizException noSuchProperty(String name) {
        return new KDBizException("Entity " + type.getName() + " has no property " + name + ".");
    }

    static long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0L : new BigDecimal(text).longValue();
    }

    static BigDecimal toDecimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    static boolean toBoolean(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String text = value.toString().trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(type.getName())).append('{');
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Object value = values[i];
            sb.append(type.getProperties().get(i).getName()).append('=')
                    .append(value instanceof DynamicObject ? "#" + ((DynamicObject) value).getPkValue() : value);
        }
        return sb.append('}').toString();
    }
}

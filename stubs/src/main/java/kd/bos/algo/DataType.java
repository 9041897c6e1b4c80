/*
 * Stand-in for the host platform's data-set column types: a column's type is the Java class of its
 * values.
 */
package kd.bos.algo;

public class DataType {

    public static final DataType LongType = new DataType(Long.class);
    public static final DataType IntegerType = new DataType(Integer.class);
    public static final DataType StringType = new DataType(String.class);
    public static final DataType BigDecimalType = new DataType(java.math.BigDecimal.class);
    public static final DataType DateType = new DataType(java.util.Date.class);
    public static final DataType TimestampType = new DataType(java.sql.Timestamp.class);
    public static final DataType BooleanType = new DataType(Boolean.class);
    public static final DataType AnyType = new DataType(Object.class);

    private final Class<?> javaType;

    private DataType(Class<?> javaType) {
        this.javaType = javaType;
    }

    public Class<?> getJavaType() {
        return javaType;
    }
}

/*
 * The start: does the host platform's part and no more. It opens the stand-in database (shipped
 * schema, then each --sql FILE), then either runs a task class as the platform's scheduler does
 * (--task CLASS key=value ...) or calls a public method as the platform's service dispatcher does
 * (--call CLASS METHOD jsonArg ...) and prints the result as JSON. Each following
 * --then METHOD jsonArg ... calls a public method on the previous result (a service that a factory
 * handed out) and prints that result instead; --call CLASS new jsonArg ... creates the object through
 * its constructor instead, as a form plugin does with a task object. An Excel workbook goes in and
 * out as a file, as the platform's upload and download do: a workbook parameter takes the path of an
 * .xlsx file, and a workbook result is written to a temporary .xlsx file whose path is printed. A
 * record parameter (DynamicObject) is given as {"entity": ..., "id": ...} and loaded from the database,
 * with any other keys set on it as the caller's edits. Of overloads with as many parameters, the first
 * whose parameters the arguments fit is called. A row collection (DTO) parameter is given as an
 * array of rows (field name to value); an object built through its constructor also gets the
 * collections that it exposes only through a getter. Whole numbers given to an untyped parameter
 * (Object, a type variable, a collection of them) arrive as Long, as the platform hands keys.
 * A method without a result prints its arguments after the call, as the caller reads the collections
 * it filled.
 */
package host;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.StandInDatabase;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.v2.fah.dto.AbstractBaseDTOCollection;

public class HostExample {

    private static final String USAGE = "usage: HostExample [--sql FILE]... (--task CLASS [key=value]... | --call CLASS (METHOD|new) [jsonArg]... [--then METHOD [jsonArg]...]...)";

    public static void main(String[] args) throws Exception {
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        try (Connection connection = StandInDatabase.open()) {
            while (rest.size() >= 2 && "--sql".equals(rest.get(0))) {
                StandInDatabase.runScript(connection, new String(Files.readAllBytes(Paths.get(rest.get(1))), StandardCharsets.UTF_8));
                rest = rest.subList(2, rest.size());
            }
        }
        if (rest.size() >= 2 && "--task".equals(rest.get(0))) {
            runTask(rest.get(1), rest.subList(2, rest.size()));
        } else if (rest.size() >= 3 && "--call".equals(rest.get(0))) {
            List<List<String>> steps = new ArrayList<>();
            for (String arg : rest.subList(1, rest.size())) {
                if (steps.isEmpty() || "--then".equals(arg)) {
                    steps.add(new ArrayList<>());
                }
                if (!"--then".equals(arg)) {
                    steps.get(steps.size() - 1).add(arg);
                }
            }
            List<String> first = steps.get(0);
            Object result = call(first.get(0), first.get(1), first.subList(2, first.size()));
            for (List<String> step : steps.subList(1, steps.size())) {
                result = call(result.getClass(), result, step.get(0), step.subList(1, step.size()));
            }
            System.out.println(JSON.toJSONString(printable(result), SerializerFeature.DisableCircularReferenceDetect));
        } else if (!rest.isEmpty()) {
            throw new IllegalArgumentException(USAGE);
        }
    }

    /** Runs a scheduled task with the job's parameters. */
    public static void runTask(String className, List<String> params) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (String param : params) {
            int eq = param.indexOf('=');
            map.put(param.substring(0, eq), param.substring(eq + 1));
        }
        AbstractTask task = (AbstractTask) Class.forName(className).getDeclaredConstructor().newInstance();
        task.execute(RequestContext.get(), map);
    }

    /**
     * Calls a public method whose name and parameter count match, its arguments parsed from JSON. The
     * method name "new" creates an instance through the public constructor with that many parameters
     * (for a task object that a form plugin creates with its arguments; --then calls its methods).
     */
    public static Object call(String className, String methodName, List<String> jsonArgs) throws Exception {
        Class<?> type = Class.forName(className);
        if ("new".equals(methodName)) {
            for (java.lang.reflect.Constructor<?> constructor : type.getConstructors()) {
                if (constructor.getParameterCount() == jsonArgs.size()) {
                    Type[] paramTypes = constructor.getGenericParameterTypes();
                    Object[] values = new Object[paramTypes.length];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = longsIfUntyped(paramTypes[i], JSON.parseObject(jsonArgs.get(i), paramTypes[i]));
                    }
                    return constructor.newInstance(values);
                }
            }
            throw new NoSuchMethodException(className + " constructor with " + jsonArgs.size() + " arguments");
        }
        return call(type, null, methodName, jsonArgs);
    }

    /** As above, on the given target, or for a null target on the class's instance (or statically). */
    private static Object call(Class<?> type, Object given, String methodName, List<String> jsonArgs) throws Exception {
        RuntimeException misfit = null;
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != jsonArgs.size()) {
                continue;
            }
            Type[] paramTypes = method.getGenericParameterTypes();
            Object[] values = new Object[paramTypes.length];
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = paramTypes[i] instanceof Class && Workbook.class.isAssignableFrom((Class<?>) paramTypes[i])
                            ? openWorkbook(JSON.parseObject(jsonArgs.get(i), String.class))
                            : paramTypes[i] == DynamicObject.class ? loadRecord(JSON.parseObject(jsonArgs.get(i)))
                            : paramTypes[i] instanceof Class && AbstractBaseDTOCollection.class.isAssignableFrom((Class<?>) paramTypes[i])
                            ? dtoRows((Class<?>) paramTypes[i], JSON.parseArray(jsonArgs.get(i)))
                            : withCollections(longsIfUntyped(paramTypes[i], JSON.parseObject(jsonArgs.get(i), paramTypes[i])),
                                    JSON.parse(jsonArgs.get(i), Feature.IgnoreAutoType));
                }
            } catch (RuntimeException e) {
                // the arguments do not fit this overload (e.g. ids for a DynamicObject[]): try the next one
                misfit = e;
                continue;
            }
            Object target = Modifier.isStatic(method.getModifiers()) ? null : given != null ? given : instanceOf(type);
            Object result = method.invoke(target, values);
            // a method without a result answers in the collections the caller handed over: those are shown,
            // a workbook as the temporary .xlsx file it is written to, a record as its properties
            if (method.getReturnType() == void.class) {
                for (int i = 0; i < values.length; i++) {
                    values[i] = printable(values[i]);
                }
                return Arrays.asList(values);
            }
            return result;
        }
        if (misfit != null) {
            throw misfit;
        }
        throw new NoSuchMethodException(type.getName() + "." + methodName + " with " + jsonArgs.size() + " arguments");
    }

    /**
     * For a parameter of no declared number type (Object, a type variable, a collection of them),
     * whole numbers become Long, as the platform hands primary keys; JSON parsing gives Integer.
     */
    @SuppressWarnings("unchecked")
    private static Object longsIfUntyped(Type type, Object value) {
        Type item = type instanceof ParameterizedType && value instanceof Collection
                ? ((ParameterizedType) type).getActualTypeArguments()[0] : type;
        if (item != Object.class && !(item instanceof TypeVariable) && !(item instanceof WildcardType)) {
            return value;
        }
        if (value instanceof Collection) {
            List<Object> items = new ArrayList<>((Collection<Object>) value);
            ((Collection<Object>) value).clear();
            for (Object element : items) {
                ((Collection<Object>) value).add(longsIfUntyped(Object.class, element));
            }
        }
        return value instanceof Integer ? (Object) ((Integer) value).longValue() : value;
    }

    /**
     * A DataSet result is printed as its rows (field name to value), read to the end and closed; a
     * DynamicObject as its properties (a referenced object as its id, entries as lists), an array
     * or collection of them item by item; a workbook as the temporary .xlsx file it is written to.
     */
    private static Object printable(Object result) throws Exception {
        if (result instanceof Workbook) {
            return saveWorkbook((Workbook) result);
        }
        if (result instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) result;
            Map<String, Object> map = new LinkedHashMap<>();
            for (IDataEntityProperty property : object.getDataEntityType().getProperties()) {
                Object value = object.get(property);
                map.put(property.getName(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : printable(value));
            }
            return map;
        }
        if (result instanceof DynamicObject[] || result instanceof DynamicObjectCollection) {
            List<Object> items = new ArrayList<>();
            for (Object item : result instanceof DynamicObject[] ? Arrays.asList((DynamicObject[]) result) : (DynamicObjectCollection) result) {
                items.add(printable(item));
            }
            return items;
        }
        if (!(result instanceof DataSet)) {
            return result;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        try (DataSet dataSet = (DataSet) result) {
            String[] names = dataSet.fieldNames();
            for (Row row : dataSet) {
                Map<String, Object> map = new LinkedHashMap<>();
                for (int i = 0; i < names.length; i++) {
                    map.put(names[i], row.get(i));
                }
                rows.add(map);
            }
        }
        return rows;
    }

    /**
     * A record the caller hands over, given as {"entity": ..., "id": ...}: loaded from the database;
     * any other keys are the caller's edits (field name to value), set on it as a form does.
     */
    private static DynamicObject loadRecord(com.alibaba.fastjson.JSONObject ref) {
        if (ref == null) {
            return null;
        }
        DynamicObject record = BusinessDataServiceHelper.loadSingle(ref.get("id"), ref.getString("entity"));
        for (Map.Entry<String, Object> edit : ref.entrySet()) {
            if (!"entity".equals(edit.getKey()) && !"id".equals(edit.getKey())) {
                record.set(edit.getKey(), edit.getValue());
            }
        }
        return record;
    }

    /**
     * A row collection (DTO) the caller hands over, given as an array of rows (field name to
     * value): each row is appended and its fields set through the DTO's setters.
     */
    private static Object dtoRows(Class<?> type, com.alibaba.fastjson.JSONArray rows) throws Exception {
        AbstractBaseDTOCollection dto = (AbstractBaseDTOCollection) type.getDeclaredConstructor().newInstance();
        for (int i = 0; i < rows.size(); i++) {
            dto.moveToNextParamRow();
            for (Map.Entry<String, Object> field : rows.getJSONObject(i).entrySet()) {
                for (Method setter : type.getMethods()) {
                    if (setter.getParameterCount() == 1 && setter.getName().equalsIgnoreCase("set" + field.getKey())) {
                        setter.invoke(dto, TypeUtils.cast(field.getValue(), setter.getParameterTypes()[0], ParserConfig.getGlobalInstance()));
                    }
                }
            }
        }
        return dto;
    }

    /**
     * An object built through its constructor gets the collections that it exposes only through a
     * getter (as a bean's are filled) from the keys of the same names.
     */
    @SuppressWarnings("unchecked")
    private static Object withCollections(Object value, Object json) throws Exception {
        if (value == null || !(json instanceof com.alibaba.fastjson.JSONObject)) {
            return value;
        }
        for (Map.Entry<String, Object> field : ((com.alibaba.fastjson.JSONObject) json).entrySet()) {
            for (Method getter : value.getClass().getMethods()) {
                if (getter.getParameterCount() == 0 && getter.getName().equalsIgnoreCase("get" + field.getKey())
                        && Collection.class.isAssignableFrom(getter.getReturnType())) {
                    Collection<Object> collection = (Collection<Object>) getter.invoke(value);
                    if (collection.isEmpty()) {
                        collection.addAll(JSON.parseObject(JSON.toJSONString(field.getValue()), getter.getGenericReturnType()));
                    }
                }
            }
        }
        return value;
    }

    /** An uploaded Excel file. */
    private static Workbook openWorkbook(String path) throws Exception {
        try (InputStream in = Files.newInputStream(Paths.get(path))) {
            return WorkbookFactory.create(in);
        }
    }

    /** A workbook to download: written to a temporary file; returns its path. */
    private static String saveWorkbook(Workbook workbook) throws Exception {
        File file = File.createTempFile("host-", ".xlsx");
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            workbook.write(out);
        }
        return file.getAbsolutePath();
    }

    private static Object instanceOf(Class<?> type) throws Exception {
        try {
            Method getInstance = type.getMethod("getInstance");
            if (Modifier.isStatic(getInstance.getModifiers())) {
                return getInstance.invoke(null);
            }
        } catch (NoSuchMethodException e) {
            // no singleton: use the no-argument constructor
        }
        return type.getDeclaredConstructor().newInstance();
    }
}

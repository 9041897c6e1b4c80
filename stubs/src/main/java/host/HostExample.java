/*
 * The start: does the host platform's part and no more. It opens the stand-in database (shipped
 * schema, then each --sql FILE), then either runs a task class as the platform's scheduler does
 * (--task CLASS key=value ...) or calls a public method as the platform's service dispatcher does
 * (--call CLASS METHOD jsonArg ...) and prints the result as JSON. Each following
 * --then METHOD jsonArg ... calls a public method on the previous result (a service that a factory
 * handed out) and prints that result instead.
 */
package host;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.db.StandInDatabase;
import kd.bos.schedule.executor.AbstractTask;

public class HostExample {

    private static final String USAGE = "usage: HostExample [--sql FILE]... (--task CLASS [key=value]... | --call CLASS METHOD [jsonArg]... [--then METHOD [jsonArg]...]...)";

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
            System.out.println(JSON.toJSONString(result));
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

    /** Calls a public method whose name and parameter count match, its arguments parsed from JSON. */
    public static Object call(String className, String methodName, List<String> jsonArgs) throws Exception {
        return call(Class.forName(className), null, methodName, jsonArgs);
    }

    /** As above, on the given target, or for a null target on the class's instance (or statically). */
    private static Object call(Class<?> type, Object given, String methodName, List<String> jsonArgs) throws Exception {
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != jsonArgs.size()) {
                continue;
            }
            Type[] paramTypes = method.getGenericParameterTypes();
            Object[] values = new Object[paramTypes.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = JSON.parseObject(jsonArgs.get(i), paramTypes[i]);
            }
            Object target = Modifier.isStatic(method.getModifiers()) ? null : given != null ? given : instanceOf(type);
            return method.invoke(target, values);
        }
        throw new NoSuchMethodException(type.getName() + "." + methodName + " with " + jsonArgs.size() + " arguments");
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

/*
 * Serializes and parses JSON through one shared Gson instance and turns any parse failure into a
 * null result.
 */
package xyz.velrorix.android.util2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

public class JsonUtils {

    static private JsonParser jsonParser = new JsonParser();

    static private Gson gson = new GsonBuilder().create();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        T object = null;
        try {
            object = gson.fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Takes a Type for generic targets such as lists, where a Class cannot carry the element type;
     * a null result means either failed parsing or JSON null.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        Object object = null;
        try {
            object = gson.fromJson(json, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (T) object;
    }

}

/*
 * Static helpers that render stress-test settings and exception counts as report text, one
 * prefixed "key : value" line ending in CRLF per map entry. Class arrays are shown as their simple
 * names separated by spaces.
 */
package com.altanor.stress.base;

import com.altanor.stress.StressTest;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public abstract class MapMapper {

    public static String mapObject(Map<String, Object> m, String prefix){
        String res = "";
        for (Map.Entry<String, Object> entry : m.entrySet()) {

            String key = entry.getKey();
            Object value = entry.getValue();
            String n = "";
            // Array values are cast to Class[] and listed by simple name, each followed by a
            // space, e.g. "UnsupportedOperationException ".
            if(value instanceof Object[]){
                Class[] e = (Class[])value;
                for (Class c: e){
                    n += c.getSimpleName() + " ";
                }
            }else{
                n = value.toString();
            }

            res += prefix + " " + key + " : " + n + "\r\n";
        }
        return res;
    }

    public static String mapObjectFilter(Map<String, Object> m, String prefix,
            Map<String, Object> filter) {
        String res = "";
        for (Map.Entry<String, Object> entry : m.entrySet()) {

            String key = entry.getKey();
            Object value = entry.getValue();

            String n = "";
            // Each entry of m is matched against the filter by key, so keys absent from the filter
            // are never printed.
            for (Map.Entry<String, Object> entry2 : filter.entrySet()) {

                String key2 = entry2.getKey();
                Object value2 = entry2.getValue();

                // deepEquals compares arrays element by element, so an unchanged
                // prohibitedExceptions array is suppressed; threads 100 against a default of 50
                // prints, while threads 50 does not.
                if (!Objects.deepEquals(value2, value) && key2.equals(key)) { // only list values that differ from the filter

                    if (value instanceof Object[]) {
                        Class[] e = (Class[]) value;
                        for (Class c : e) {
                        n += c.getSimpleName() + " ";
                        }
                    }else {
                        n = value.toString();
                    }

                    res += prefix + " " + key + " : " + n + "\r\n";
                }
            }
            
        }
        return res;
    }

    public static String mapInt(Map<String, Integer> m, String prefix){
        String res = "";
        for (Map.Entry<String, Integer> entry : m.entrySet()) {

            String key = entry.getKey();
            Integer value = entry.getValue();

            res += prefix + " " + key + " : " + String.valueOf(value) + "\r\n";
   
        }
        return res;
    }

    public static Map<String,Object> getMapFromAnnotation(Class clazz){
        Map<String,Object> ret = new HashMap<>();

        // Collects the default of every StressTest element, keyed by element name, for use as the
        // filter in mapObjectFilter.
        for( Method m : StressTest.class.getDeclaredMethods()){

            String name = m.getName();
            Object value = m.getDefaultValue();

            ret.put(name, value);

        }

        return ret;
    }
    
}

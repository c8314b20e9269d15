/*
 * Sorted map from StressTest element names to values, so reports list settings alphabetically.
 */
package com.altanor.stress.threading;

import java.util.TreeMap;

public class ThreadPoolConfiguration extends TreeMap<String,Object> {
    public ThreadPoolConfiguration(){
        super();
    }

   
    
}

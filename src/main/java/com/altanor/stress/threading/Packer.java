/*
 * Holds a reflected Method together with an object, in two final package-visible fields.
 */
package com.altanor.stress.threading;

import java.lang.reflect.Method;

public class Packer {

    final Method method;
    final Object testObject;

    public Packer(Method method, Object testObject){
        this.method = method;
        this.testObject = testObject;
    }

}

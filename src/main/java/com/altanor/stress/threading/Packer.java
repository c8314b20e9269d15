package com.altanor.stress.threading;

import java.lang.reflect.Method;

public class Packer {

    final Method method;
    final Object clazz;

    public Packer(Method method, Object clazz){
        this.method = method;
        this.clazz = clazz;
    }

}

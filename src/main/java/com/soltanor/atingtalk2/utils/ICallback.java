/*
 * Callback carrying a success flag and a result object of any type.
 */
package com.soltanor.atingtalk2.utils;

public interface ICallback {
    public void run(boolean success, Object result);
}

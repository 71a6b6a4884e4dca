/*
 * Declares one cancel operation for any work that can be stopped.
 */
package com.yy.update;

public interface Cancelable {
    void cancel();
}

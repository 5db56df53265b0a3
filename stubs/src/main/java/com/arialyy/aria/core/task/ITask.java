// Stand-in for Aria's ITask (not served by Maven Central).
package com.arialyy.aria.core.task;

public interface ITask {
    String getKey();

    int getState();
}

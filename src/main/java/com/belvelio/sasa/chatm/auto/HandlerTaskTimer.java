/*
 * Declares only a private enum naming three task kinds: countdown, looping run and delayed run.
 */
package com.belvelio.sasa.chatm.auto;

public final class HandlerTaskTimer {

    /**
     * 任务类型
     */
    private enum TaskType {
        /**
         * 倒计时
         */
        COUNT_DOWN,
        /**
         * 循环执行
         */
        LOOP_EXECUTE,
        /**
         * 延时执行
         */
        DELAY_EXECUTE,
    }

}

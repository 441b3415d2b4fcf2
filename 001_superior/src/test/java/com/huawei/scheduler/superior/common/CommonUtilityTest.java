package com.huawei.scheduler.superior.common;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The stack text that the engine logs for a caught exception.
 */
public class CommonUtilityTest {
    @Test
    public void stackTraceTellsTheCaughtExceptionAndWhereItWasThrown() {
        String trace = CommonUtility.getStackTrace(thrower());
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: label lookup failed"));
        assertTrue(trace, trace.contains("CommonUtilityTest.thrower("));
    }

    private static Throwable thrower() {
        try {
            throw new IllegalStateException("label lookup failed");
        } catch (IllegalStateException e) {
            return e;
        }
    }
}

package com.zero.xbzx.testing;

import com.zero.xbzx.common.activity.ActivityStack;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Stack;

/**
 * ActivityStack is a process singleton that hooks the first Application only; Robolectric makes a new
 * Application per test. This empties it and hooks the current test's Application, as in a fresh process.
 */
public final class ActivityStackReset {
    private ActivityStackReset() {
    }

    public static void forThisTest() {
        ActivityStack stack = ActivityStack.getInstance();
        ReflectionHelpers.<Stack<?>>getField(stack, "activities").clear();
        ReflectionHelpers.setField(stack, "hook", null);
        stack.register(RuntimeEnvironment.getApplication());
    }
}

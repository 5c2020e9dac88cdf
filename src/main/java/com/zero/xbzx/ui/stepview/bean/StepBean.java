/*
 * Immutable label and state code; the view compares the state with == against these constants, so
 * any other int is drawn with the default icon and uncompleted colours.
 */
package com.zero.xbzx.ui.stepview.bean;

/**
 * One step of a {@link com.zero.xbzx.ui.stepview.HorizontalStepView}: its label and state.
 */
public class StepBean {
    public static final int STEP_UNDO = -1;
    public static final int STEP_CURRENT = 0;
    public static final int STEP_COMPLETED = 1;

    private final String name;
    private final int state;

    public StepBean(String name, int state) {
        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }
}

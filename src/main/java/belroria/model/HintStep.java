/*
 * Holds a hint and a step, both StepUnit values, as a mutable pair that the constructor fills and
 * plain getters and setters expose.
 */
package belroria.model;

import belroria.StepUnit;

public class HintStep {

    StepUnit hint, step;

    public HintStep(StepUnit hint, StepUnit step) {
        this.hint = hint;
        this.step = step;
    }

    public StepUnit getHint() {
        return hint;
    }

    public void setHint(StepUnit hint) {
        this.hint = hint;
    }

    public StepUnit getStep() {
        return step;
    }

    public void setStep(StepUnit step) {
        this.step = step;
    }

}

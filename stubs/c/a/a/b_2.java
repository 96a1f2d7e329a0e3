// Stand-in for the dialog library (material-dialogs): which button of a dialog was pressed.
package c.a.a;

public enum b_2 {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}

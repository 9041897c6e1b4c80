/*
 * Stand-in for the host platform's form show types: how a form is opened (modal dialog, new main tab).
 */
package kd.bos.form;

public enum ShowType {
    Modal,
    MainNewTabPage,
}

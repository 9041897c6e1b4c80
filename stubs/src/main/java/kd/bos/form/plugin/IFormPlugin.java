/*
 * Stand-in for the host platform's form plugin: the code behind a form, told of its events.
 */
package kd.bos.form.plugin;

public interface IFormPlugin {
}

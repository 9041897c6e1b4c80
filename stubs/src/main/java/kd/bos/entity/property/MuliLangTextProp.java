/*
 * Stand-in for the host platform's multi-language text field property; the ORM stand-in stores the current language's text in the column and loads it as an OrmLocaleValue.
 */
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {

}

/*
 * Declares a class in the datasource package that has no fields or methods.
 */
package kd.fi.v2.fah.datasource;

public class AiExtQueryDataSource
{
}

/*
 * Stand-in for the host platform's accounting-hub database helper of the extension package: the
 * same as kd.bos.db.FahDB, which hands on to DB.
 */
package kd.bos.ext.fi.ai.bos.db;

public class FahDB extends kd.bos.db.FahDB {
}

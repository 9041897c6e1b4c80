/*
 * Stand-in for the host platform's attachment source kinds.
 */
package kd.bos.service.attachment;

public enum FileSource {
    EXCEL_EXPORT,
}

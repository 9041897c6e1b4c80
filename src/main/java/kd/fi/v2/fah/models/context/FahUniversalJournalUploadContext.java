/*
 * Holds the state of one universal journal upload: request id, file name, header field names, rows
 * of values, an untyped service object, the file, an upload flag, the charset and the main entity
 * type. Values are only stored and returned. Arrays and lists are kept by reference, so changes
 * made through a getter's result are visible to every holder.
 */
package kd.fi.v2.fah.models.context;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import kd.bos.entity.MainEntityType;

/**
 * 通用凭证上传上下文对象
 *
 * <p>
 * 该类用于存储上传过程中的相关上下文信息，包括请求标识、文件名、头字段、
 * 数据、主实体类型以及上传状态等。
 */
public class FahUniversalJournalUploadContext {

    /**
     * 请求标识
     */
    private Long requestId;


    /**
     * 文件名
     */
    private String fileName;

    /**
     * 头字段
     */
    private String[] headFields;

    /**
     * 数据内容
     */
    private List<Object[]> data;

    /**
     * 服务对象
     */
    private Object service;

    /**
     * 文件对象
     */
    File file;
    /**
     * 是否上传
     */
    private boolean upload;

    /**
     * 字符集编码，默认为UTF-8
     */
    private Charset charset = StandardCharsets.UTF_8;

    /**
     * 主实体类型
     */
    private MainEntityType mainEntityType;

    /**
     * Leaves every field null except charset, which stays UTF-8, and upload, which stays false.
     */
    public FahUniversalJournalUploadContext(){}

    /**
     * Sets only the four given values; data, service and file stay null, upload stays false and
     * charset stays UTF-8.
     */
    public FahUniversalJournalUploadContext(Long requestId, String fileName, String[] headFields, MainEntityType mainEntityType){
        this.requestId = requestId;
        this.fileName = fileName;
        this.headFields = headFields;
        this.mainEntityType = mainEntityType;
    }

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String[] getHeadFields() {
        return headFields;
    }

    public void setHeadFields(String[] headFields) {
        this.headFields = headFields;
    }

    public List<Object[]> getData() {
        return data;
    }

    public void setData(List<Object[]> data) {
        this.data = data;
    }

    public Object getService() {
        return service;
    }

    public void setService(Object service) {
        this.service = service;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public Charset getCharset() {
        return charset;
    }

    /**
     * Accepts null, which removes the UTF-8 default.
     */
    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public void setMainEntityType(MainEntityType mainEntityType) {
        this.mainEntityType = mainEntityType;
    }

    /**
     * The file field has package access, so classes in this package can also read or set it
     * directly without this getter.
     */
    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}

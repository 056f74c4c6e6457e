package com.obreria.p2p.sqlite;

/**
 * One row of the FilePath table: a local path holding a known file.
 */
public class FilePathModel {
    private int id;
    private int fileId;
    private String path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

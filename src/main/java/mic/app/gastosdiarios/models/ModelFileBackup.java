package mic.app.gastosdiarios.models;

/**
 * A backup in a list: a file on the device, Dropbox or Drive (name, date, format, and the Drive
 * file id), or a backup on the server (its id, date and the device it was created in).
 */
public class ModelFileBackup {

    private String fileName;
    private final String fileDate;
    private String fileFormat;
    private String fileId;
    private int icon;
    private String idBackup;
    private String createdIn;

    /**
     * Device or Dropbox file: fileId, idBackup and createdIn stay null.
     */
    public ModelFileBackup(String fileName, String fileDate, String fileFormat, int icon) {
        this.fileName = fileName;
        this.fileDate = fileDate;
        this.fileFormat = fileFormat;
        this.icon = icon;
    }

    /**
     * Drive file: icon stays 0, and idBackup and createdIn stay null.
     */
    public ModelFileBackup(String fileName, String fileDate, String fileFormat, String fileId) {
        this.fileName = fileName;
        this.fileDate = fileDate;
        this.fileFormat = fileFormat;
        this.fileId = fileId;
    }

    /**
     * Server backup: fileName, fileFormat and fileId stay null and icon 0. Only fileDate is set by
     * every form.
     */
    public ModelFileBackup(String idBackup, String fileDate, String createdIn) {
        this.idBackup = idBackup;
        this.fileDate = fileDate;
        this.createdIn = createdIn;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileDate() {
        return fileDate;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public String getFileId() {
        return fileId;
    }

    // Drawable of the row; 0 lets the list use its own.
    public int getIcon() {
        return icon;
    }

    public String getIdBackup() {
        return idBackup;
    }

    public String getCreatedIn() {
        return createdIn;
    }
}

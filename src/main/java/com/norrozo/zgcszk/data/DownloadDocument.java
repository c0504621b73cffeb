/*
 * Describes one downloadable document and where it will be saved, and is Serializable so it can be
 * stored with FileUtils.saveDataAsFile. The constructor puts the file under FileUtils.cachePath,
 * so FileUtils.initSDCard must have run first, and it picks a name that does not collide with an
 * existing file.
 */
package com.norrozo.zgcszk.data;

import com.norrozo.zgcszk.utils.FileUtils;

import java.io.File;
import java.io.Serializable;

public class DownloadDocument implements Serializable {

    public static final long serialVersionUID = 1l;

    public String id;
    public String documentId;
    public String documentTitle;
    public String filename;
    public String url;
    public int length;
    public String contentType;
    public long time;
    public String saveFile;

    public DownloadDocument(String id, String documentId, String documentTitle, String filename, String url, int length, String contentType) {
        this.id = id;
        this.documentId = documentId;
        this.documentTitle = documentTitle;
        this.filename = filename;
        this.url = url;
        this.length = length;
        this.contentType = contentType;
        this.saveFile = FileUtils.cachePath+File.separator+filename;
        int count = 1;
        StringBuilder tmp = null;
        // Pick a free name by inserting "(n)" before the extension
        while (new File(saveFile).exists()) {
            // Each pass starts again from the filename parameter, so "report.pdf" becomes
            // "report(1).pdf", then "report(2).pdf"; a name without a dot gets the suffix at its
            // end.
            tmp = new StringBuilder(filename);
            int index = filename.lastIndexOf(".");
            if (index < 0) {
                index = filename.length();
            }
            saveFile = FileUtils.cachePath+File.separator+tmp.insert(index,String.format("(%d)", count++));
        }
        if (tmp != null) {
            this.filename = tmp.toString();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on id alone.
        return o instanceof DownloadDocument && ((DownloadDocument) o).id.equals(id);
    }
}

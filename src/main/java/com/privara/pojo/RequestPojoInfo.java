package com.privara.pojo;

import java.io.File;
import java.io.Serializable;

/**
 * Request data passed between screens.
 */
public class RequestPojoInfo {

    /**
     * The contract document to upload for a lead, passed to the document screen as KEY_DOCUMENT_INFO.
     */
    public static class DocumentRequestInfo implements Serializable {
        public File contractFile;
        public String leadId;
        public String fileType;
    }
}

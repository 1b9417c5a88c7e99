/*
 * Declares get/set pairs for text history settings: document type, history root and autosave flag,
 * plus getDefaultHistoryRoot, which has no setter.
 */
package com.dallezo.mediaengine;

public interface TextHistorySettings extends MediaEngineObject
{
    public String getDefaultHistoryRoot();

    public DVTextDocumentType getDocumentType();
    public void setDocumentType(DVTextDocumentType documentType);

    public String getHistoryRoot();
    public void setHistoryRoot(String historyRoot);

    public boolean getIsAutosaveEnabled();
    public void setIsAutosaveEnabled(boolean autosaveEnabled);
};

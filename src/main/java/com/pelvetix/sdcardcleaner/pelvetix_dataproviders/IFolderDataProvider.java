package com.pelvetix.sdcardcleaner.pelvetix_dataproviders;

/**
 * Source of folders to browse; IFileSystemManager builds on it.
 */
public interface IFolderDataProvider {
}

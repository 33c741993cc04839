package tv.sybedor.mediaapp_launcher.backgrounds;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class Settings {
    public String signatureFileUrl, propertiesFileUrl, publicKeyName, propertiesFilePath, tmpPropertiesFilePath,
            tmpFolderPath, downloadedBackgroundsPath, baseUrl, backgrounds, checksums;
}

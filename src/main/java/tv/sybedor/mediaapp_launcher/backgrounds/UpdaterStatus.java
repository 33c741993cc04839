package tv.sybedor.mediaapp_launcher.backgrounds;

/**
 * Result of one BackgroundUpdater run.
 */
public enum UpdaterStatus {
	SIGNATURE_NOT_FOUND,
	EMPTY_PROPERTIES_FILE,
	SIGNATURE_NOT_VALID,
	DO_NOT_NEED_TO_UPDATE,
	DOWNLOADED_LIST_IS_EMPTY,
	NOT_COMPLETED,
	DONE
}

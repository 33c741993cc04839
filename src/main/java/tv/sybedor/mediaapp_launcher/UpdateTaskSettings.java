package tv.sybedor.mediaapp_launcher;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class UpdateTaskSettings {
    public int launcherUpdaterIntervalMinutes = 30, launcherUpdaterOffsetMinutes = 1;
    public int mediaappUpdaterIntervalMinutes = 30, mediaappUpdaterOffsetMinutes = 1;
    public int firmwareUpdaterIntervalMinutes = 30, firmwareUpdaterOffsetMinutes = 1;
    public int backgroundUpdaterIntervalMinutes = 30, backgroundUpdaterOffsetMinutes = 1;
    public int speedTestUpdaterIntervalMinutes = 30, speedTestUpdaterOffsetMinutes = 1;
    public int appFilterUpdaterIntervalMinutes = 30, appFilterUpdaterOffsetMinutes = 1;
    public int configurationUpdaterIntervalMinutes = 30, configurationUpdaterOffsetMinutes = 1;
}

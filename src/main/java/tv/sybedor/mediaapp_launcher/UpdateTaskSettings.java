package tv.sybedor.mediaapp_launcher;

/**
 * Periods and first-run offsets of the scheduled update tasks, in minutes. The offsets are
 * staggered so the tasks do not all start at once.
 */
public class UpdateTaskSettings {
    public final int launcherUpdaterIntervalMinutes = 30;
    public final int launcherUpdaterOffsetMinutes = 1;

    public final int mediaappUpdaterIntervalMinutes = 30;
    public final int mediaappUpdaterOffsetMinutes = 2;

    public final int firmwareUpdaterIntervalMinutes = 60;
    public final int firmwareUpdaterOffsetMinutes = 3;

    public final int backgroundUpdaterIntervalMinutes = 60;
    public final int backgroundUpdaterOffsetMinutes = 2;

    public final int speedTestUpdaterIntervalMinutes = 120;
    public final int speedTestUpdaterOffsetMinutes = 5;

    public final int appFilterUpdaterIntervalMinutes = 60;
    public final int appFilterUpdaterOffsetMinutes = 1;

    public final int configurationUpdaterIntervalMinutes = 15;
    public final int configurationUpdaterOffsetMinutes = 1;
}

package tv.sybedor.mediaapp_launcher;
// SKELETON: compile-only placeholder, to be replaced by the real class
public class KnownDevices {
    public enum AppInstallMethod { PM_INSTALL_WITH_SU, PM_INSTALL_WITH_SYSTEM_KEY, PACKAGE_INSTALLER }
    public static AppInstallMethod getAppInstallMethod() { return AppInstallMethod.PACKAGE_INSTALLER; }
}

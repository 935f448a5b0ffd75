/*
 * Stand-in for the proxy engine's setup options: the paths and switches App hands to Libbox.setup.
 * Plain Java-bean properties; the stand-in reads logMaxLines (log lines a server keeps) and debug
 * (server log lines also go to the handler's writeDebugMessage).
 */
package dev.ralmevo.nextbox.libbox;

public final class SetupOptions {
    private String basePath = "";
    private String workingPath = "";
    private String tempPath = "";
    private boolean fixAndroidStack;
    private int logMaxLines;
    private boolean debug;
    private String crashReportSource = "";
    private String appVersion = "";
    private String appMarketingVersion = "";

    public String getBasePath() { return basePath; }
    public void setBasePath(String v) { basePath = v; }
    public String getWorkingPath() { return workingPath; }
    public void setWorkingPath(String v) { workingPath = v; }
    public String getTempPath() { return tempPath; }
    public void setTempPath(String v) { tempPath = v; }
    public boolean getFixAndroidStack() { return fixAndroidStack; }
    public void setFixAndroidStack(boolean v) { fixAndroidStack = v; }
    public int getLogMaxLines() { return logMaxLines; }
    public void setLogMaxLines(int v) { logMaxLines = v; }
    public boolean getDebug() { return debug; }
    public void setDebug(boolean v) { debug = v; }
    public String getCrashReportSource() { return crashReportSource; }
    public void setCrashReportSource(String v) { crashReportSource = v; }
    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String v) { appVersion = v; }
    public String getAppMarketingVersion() { return appMarketingVersion; }
    public void setAppMarketingVersion(String v) { appMarketingVersion = v; }
}

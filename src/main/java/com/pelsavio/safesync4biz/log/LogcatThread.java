/*
 * Background thread that clears the logcat buffer, then launches a logcat process writing
 * time-stamped messages of debug priority and above to the given file, ending as soon as the
 * process is launched.
 */
package com.pelsavio.safesync4biz.log;

class LogcatThread extends Thread {
  final LogService service;
  private final String logPath;

  LogcatThread(LogService service, String logPath) {
    super("LogThread");
    this.service = service;
    this.logPath = logPath;
  }

  @Override
  public void run() {
    try {
      // clean cached log buffer
      ProcessUtil.clearLogcatBuffer();

      // start saving message
      String command[] = { "logcat", "-f", this.logPath, "-v", "time", "*:D" };
      Runtime.getRuntime().exec(command);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}

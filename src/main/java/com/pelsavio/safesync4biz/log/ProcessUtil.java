/*
 * Lists processes by running ps, parses the rows into ProcessInfo, and kills the logcat processes
 * owned by the app's user; it also clears the logcat buffer. Each child process has its output
 * streams drained by StreamReaderThread so it cannot block on a full pipe.
 */
package com.pelsavio.safesync4biz.log;

import android.annotation.SuppressLint;

import com.pelsavio.safesync4biz.util.SafeSyncLog;

import java.util.ArrayList;
import java.util.List;

class ProcessUtil {

  /**
   * Returns the raw ps lines, header included; on any failure it returns whatever was read so far,
   * possibly nothing. Joining the output reader after waitFor ensures every line is in the list
   * before it is returned.
   */
  private static List getAllProcesses() {
    final String tag = "LogProcess";
    String command = "ps";
    Process proc = null;
    List out = new ArrayList();
    try {
      proc = Runtime.getRuntime().exec(command);
      StreamReaderThread err = new StreamReaderThread(proc.getErrorStream());
      StreamReaderThread output = new StreamReaderThread(proc.getInputStream(), out);

      err.start();
      output.start();

      if (proc.waitFor() != 0) {
        SafeSyncLog.logError(tag, "getAllProcess proc.waitFor() != 0");
      }
      output.join();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (proc != null) {
        try {
          proc.destroy();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return out;
  }

  private static List parseProcessList(List lines) {
    List list = new ArrayList();
    // Starts at index 1 to skip the header row. Rows are split on single spaces with empty tokens
    // dropped, and only rows of exactly 9 tokens are kept; for example, "u0_a5 123 1 1000 200 0 0
    // S logcat" gives user u0_a5, pid 123, ppid 1 and name logcat.
    for (int index = 1; index < lines.size(); ++index) {
      String[] tokens = ((String) lines.get(index)).split(" ");
      List tokenList = new ArrayList();
      for (String token : tokens) {
        if (!"".equals(token)) {
          tokenList.add(token);
        }
      }
      // Fields: UID PID PPID VSIZE RSS WCHAN PC NAME
      // USER PID PPID VSIZE RSS WCHAN PC S NAME
      if (tokenList.size() == 9) {
        ProcessInfo info = new ProcessInfo();
        info.user = (String) tokenList.get(0);
        info.pid = (String) tokenList.get(1);
        info.ppid = (String) tokenList.get(2);
        info.name = (String) tokenList.get(8);
        list.add(info);
      }
    }
    return list;
  }

  /**
   * The first matching process wins; returns null when no process has that name.
   */
  private static String findUserByName(String name, List lines) {
    for (ProcessInfo info : (List<ProcessInfo>) lines) {
      if (info.name.equals(name)) {
        return info.user;
      }
    }
    return null;
  }

  static void clearLogcatBuffer() {
    final String tag = "LogProcess";
    final String command[] = { "logcat", "-c" };
    Process proc = null;
    try {
      proc = Runtime.getRuntime().exec(command);
      StreamReaderThread err = new StreamReaderThread(proc.getErrorStream());
      // The command's output is read only to drain it.
      StreamReaderThread output = new StreamReaderThread(proc.getInputStream());
      err.start();
      output.start();

      if (proc.waitFor() != 0) {
        SafeSyncLog.logError(tag, "clearLogCache proc.waitFor() != 0");
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (proc != null) {
        try {
          proc.destroy();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  @SuppressLint("DefaultLocale")
  static void killLogcatProcesses(String processName) {
    final String tag = "LogProcess";
    List processList = null;
    String user = null;
    if (processName != null) {
      processList = ProcessUtil.getAllProcesses();
      processList = ProcessUtil.parseProcessList(processList);
      // The app's own process is found by its package name to learn its user; if it is not found,
      // user is null and nothing is killed.
      user = findUserByName(processName, processList);
      // kill only the logcat processes run by the same user as the app
      for (ProcessInfo info : (List<ProcessInfo>) processList) {
        // The comparison ignores the case of the process name.
        if (info.name.toLowerCase().equals("logcat")) {
          if (info.user.equals(user)) {
            SafeSyncLog.logInfo(tag, "kill logcat proc");
            android.os.Process.killProcess(Integer.parseInt(info.pid));
          }
        }
      }
    }
  }
}

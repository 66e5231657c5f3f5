/*
 * Holds the user, pid, parent pid and name columns of one ps row as strings, with toString
 * formatting them for logging.
 */
package com.pelsavio.safesync4biz.log;

class ProcessInfo {
  public String user = null;
  public String pid = null;
  public String ppid = null;
  public String name = null;

  @Override
  public String toString() {
    return ("user=" + user + " pid=" + pid + " ppid=" + ppid + " name=" + name);
  }
}

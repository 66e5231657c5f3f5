/*
 * Runnable that forwards each run to LogService.runMonitorTask so the service can post it to its
 * handler.
 */
package com.pelsavio.safesync4biz.log;

class LogMonitorTask implements Runnable {
  final LogService service;

  LogMonitorTask(LogService service) {
    super();
    this.service = service;
  }

  @Override
  public void run() {
    this.service.runMonitorTask();
  }
}
